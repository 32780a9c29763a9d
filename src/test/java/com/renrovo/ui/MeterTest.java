/*
 * Runs every test once for each meter pair, screen and service, by using the parameterised runner.
 * Fixes and satellite status are simulated through the location manager's shadow, and the main
 * looper is advanced with idleFor so the screens' timers and posted updates run on a fake clock.
 * Robolectric does not run services on its own, so startTrip builds the service from the intent
 * the screen sent, and assertServiceStopped destroys it. Trip state is read through each screen's
 * static Variabless getter, and GaugeView checks run only where the layout has a gauge.
 */
package com.renrovo.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.renrovo.R;
import com.renrovo.analogmeter.GaugeView;
import com.renrovo.records.HistoryRecords;
import com.renrovo.services.Background;
import com.renrovo.services.BackgroundAna;
import com.renrovo.variables.Variabless;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Both meters, each with its own service: the digital one (UserUI, Background) and the analog
 * one (UserUIana, BackgroundAna, with its GaugeView).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MeterTest {

    /**
     * Each run is named after its screen class.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> meters() {
        return Arrays.asList(new Object[][]{
                {UserUI.class, Background.class}, {UserUIana.class, BackgroundAna.class}});
    }

    private final Class<? extends Activity> screenType;
    private final Class<? extends Service> serviceType;
    private final Application app = RuntimeEnvironment.getApplication();
    private LocationManager locationManager;
    private ActivityController<? extends Activity> controller;
    private ServiceController<? extends Service> service;
    private Activity screen;

    public MeterTest(Class<? extends Activity> screenType, Class<? extends Service> serviceType) {
        this.screenType = screenType;
        this.serviceType = serviceType;
    }

    @Before
    public void setUp() {
        // With fine location granted, the screen does not ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private void open() {
        controller = Robolectric.buildActivity(screenType).setup();
        screen = controller.get();
        // The window manager's part: Robolectric leaves the window hidden, which stops the clock
        screen.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Runs whatever setup posted, without moving the clock.
        idle(0);
    }

    private void idle(long millis) {
        // Advances the fake clock and runs every message and timer that falls due, so the screen's
        // per-second ticks happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Variabless variabless() {
        // Trip state is reached through a static getter, so it is still readable after the screen
        // is destroyed and rebuilt.
        return screenType == UserUI.class ? UserUI.getVariabless() : UserUIana.getVariabless();
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private GaugeView gauge() {
        return (GaugeView) view(R.id.gauge_view);
    }

    private void usUnits() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("US", true).commit();
    }

    private Location location(double latitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setSpeed(speed);
        // Shown as "123.46m AMSL" after rounding to two places.
        location.setAltitude(123.456);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private void deliver(Location location) {
        shadowOf(locationManager).simulateLocation(location);
        // Each fix moves the clock on by one second, which the trip time and the average speed
        // see.
        idle(1000);
    }

    private void fix(double latitude, float speed, float accuracy) {
        Location location = location(latitude, speed);
        // Only fixes that carry an accuracy count as a real fix for the screen.
        location.setAccuracy(accuracy);
        deliver(location);
    }

    private void satellites(int used, int total) {
        GnssStatus.Builder status = new GnssStatus.Builder();
        for (int i = 1; i <= total; i++) {
            // The first `used` satellites are marked as used in the fix; the rest are only in
            // view.
            status.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, i <= used, false, 0, false, 0);
        }
        // The screen's GpsStatus listener receives this through ShadowGpsStatusLocationManager.
        shadowOf(locationManager).simulateGnssStatus(status.build());
        idle(0);
    }

    /** The host's part of startService: creates and starts the service that the screen asked for. */
    private void startTrip() {
        // The play button only appears after an accurate fix, so one is delivered before the
        // click.
        fix(0, 10, 5);
        view(R.id.playButton).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(serviceType.getName(), intent.getComponent().getClassName());
        // startCommand passes flags 0 and start id 1.
        service = Robolectric.buildService(serviceType, intent).create().startCommand(0, 1);
    }

    /** Opens the screen and runs a trip of 111 m, at 12 m/s at the most. */
    private void openWithATrip() {
        open();
        startTrip();
        fix(0.001, 10, 5);
        fix(0.002, 12, 5);
    }

    /** The host's part of stopService: the stopped service is destroyed. */
    private void assertServiceStopped() {
        Intent intent = shadowOf(app).getNextStoppedService();
        // This consumes the oldest stop request, and the service is then destroyed as the host
        // would do.
        assertEquals(serviceType.getName(), intent.getComponent().getClassName());
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    private String notificationText() {
        // "android.text" is the notification's main text extra.
        return shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.text");
    }

    @Test
    public void fixPendingUntilFirstFixWithAccuracy() {
        // Created but not yet shown: the dish already spins from creation.
        Activity created = Robolectric.buildActivity(screenType).create().get();
        assertTrue(created.findViewById(R.id.dish).getAnimation() instanceof RotateAnimation);
        open();
        assertEquals(app.getString(R.string.gpsfix_pending), text(R.id.status));
        assertEquals(View.INVISIBLE, view(R.id.playButton).getVisibility());

        // A fix without accuracy keeps play hidden.
        deliver(location(0, 10));
        assertEquals(View.INVISIBLE, view(R.id.playButton).getVisibility());

        fix(0, 10, 5);
        assertEquals("", text(R.id.status));
        assertNull(view(R.id.dish).getAnimation());
        assertNotEquals(View.VISIBLE, view(R.id.dish).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.playButton).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.reset).getVisibility());
        // Only the analog layout has a gauge.
        if (gauge() != null) {
            assertEquals(View.VISIBLE, gauge().getVisibility());
        }
    }

    @Test
    public void currentSpeedInKmhOrMph() {
        open();
        fix(0, 10, 5);
        // 10 m/s × 3.6 = 36 km/h, and the gauge gets the same value.
        assertEquals("36KM/h", text(R.id.currentSpeed));
        if (gauge() != null) {
            assertEquals(36f, (float) ReflectionHelpers.getField(gauge(), "targetValue"), 0.01f);
        }

        // The unit setting is read again on each fix, so no reopening is needed.
        usUnits();
        fix(0, 10, 5);
        // 36 × 0.621371 = 22.37 mph, shown as a whole number while the gauge keeps the fraction.
        assertEquals("22 Mph", text(R.id.currentSpeed));
        if (gauge() != null) {
            assertEquals(22.37f, (float) ReflectionHelpers.getField(gauge(), "targetValue"), 0.01f);
        }
    }

    @Test
    public void playTracksTheTripThroughTheServiceAndPauses() {
        open();
        startTrip();
        // The first notification shows '-' for both values.
        assertEquals(app.getString(R.string.notification_up, '-', '-'), notificationText());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification().getSmallIcon());
        fix(0.001, 10, 5);
        fix(0.002, 12, 5);
        // 0.001 degrees of latitude is about 111 m, giving 0.11 km; the top speed is 12 m/s × 3.6
        // = 43.2 km/h.
        assertEquals("0.11 km", text(R.id.distance));
        assertEquals("43.2 km/h", text(R.id.maxSpeed));
        // The average depends on elapsed time, so only its format is checked.
        assertTrue(text(R.id.averageSpeed).matches("\\d+\\.\\d km/h"));
        assertEquals("123.46m AMSL", text(R.id.altitude));
        assertEquals("Distance: 0.11 km", notificationText());

        view(R.id.playButton).performClick();
        assertFalse(variabless().isInProcess());
        assertServiceStopped();
        assertEquals(View.VISIBLE, view(R.id.reset).getVisibility());
    }

    @Test
    public void statisticsInMilesWithTheUsSetting() {
        usUnits();
        openWithATrip();
        // 0.111 km × 0.621371 ≈ 0.07 mi, and 43.2 × 0.621371 ≈ 26.8 mph.
        assertEquals("0.07 mi", text(R.id.distance));
        assertEquals("26.8 mph", text(R.id.maxSpeed));
        assertTrue(text(R.id.averageSpeed).matches("\\d+\\.\\d mph"));
        assertEquals("Distance: 0.07 mi", notificationText());
    }

    @Test
    public void onlyMovesBeyondTheFixAccuracyCount() {
        open();
        startTrip();
        // With 50 m accuracy, the 33 m step to 0.0013 is not counted, while the 67 m from 0.001 to
        // 0.0016 is, so distance is measured from the last counted point.
        fix(0.001, 10, 50);
        fix(0.0013, 10, 50);
        assertEquals("0.00 km", variabless().getDistanceKm());
        fix(0.0016, 10, 50);
        assertEquals("0.07 km", variabless().getDistanceKm());
    }

    @Test
    public void timeCountsWhileRunningAndBlinksWhilePaused() {
        open();
        startTrip();
        idle(3500);
        // After 3.5 s only whole seconds are shown.
        assertEquals("00:00:03", text(R.id.time));

        view(R.id.playButton).performClick();
        idle(1000);
        // While paused the time blinks, so one of two successive seconds shows it and the other
        // shows nothing.
        String first = text(R.id.time);
        idle(1000);
        assertEquals("00:00:03", first + text(R.id.time));

        view(R.id.playButton).performClick();
        long stored = variabless().getTime();
        idle(2000);
        long counted = variabless().getTime() - stored;
        // After resuming, 2 s of clock add 1 to 2 s, depending on where the ticks fall.
        assertTrue(counted >= 1000 && counted <= 2000);
    }

    @Test
    public void saveStoresTheTripAndClearsTheScreen() {
        openWithATrip();
        view(R.id.playButton).performClick();
        assertServiceStopped();
        // Read before saving because the record quotes the shown average.
        String average = text(R.id.averageSpeed);
        idle(1000);
        // Waits for the empty phase of the blink, which comes within two ticks because the display
        // alternates every second.
        if (!text(R.id.time).isEmpty()) {
            idle(1000);
        }
        assertEquals("", text(R.id.time));
        view(R.id.reset).performClick();

        ListAdapter history = Robolectric.buildActivity(HistoryRecords.class).setup().get().getListAdapter();
        assertEquals(1, history.getCount());
        Map<?, ?> record = (Map<?, ?>) history.getItem(0);
        assertTrue(record.get("Date").toString().matches("\\d\\d-\\d\\d-\\d{4}  \\d\\d:\\d\\d"));
        // The trip time is 2 s because each of the two fixes after play advanced the clock by 1 s.
        assertEquals("Time = 00:00:02\nMax speed = 43.2 km/h\nDistance = 0.11 km\nAverage speed = " + average,
                record.get("Info"));

        assertEquals("", text(R.id.maxSpeed));
        assertEquals("", text(R.id.distance));
        assertEquals("00:00:00", text(R.id.time));
        assertEquals(View.INVISIBLE, view(R.id.reset).getVisibility());
        assertEquals("0.00 km", variabless().getDistanceKm());
        // Resetting also asks for the service to stop.
        assertServiceStopped();
    }

    @Test
    public void satelliteCountAndNoneUsedPausesTheTrip() {
        openWithATrip();
        // While any satellite is used in the fix, the trip keeps running.
        satellites(2, 3);
        assertEquals("2/3", text(R.id.satellite));
        assertTrue(variabless().isInProcess());

        // With none used, the trip pauses, the service stops and the screen waits for a fix again.
        satellites(0, 1);
        assertEquals("0/1", text(R.id.satellite));
        assertFalse(variabless().isInProcess());
        assertServiceStopped();
        assertEquals(app.getString(R.string.gpsfix_pending), text(R.id.status));
        assertEquals(View.INVISIBLE, view(R.id.playButton).getVisibility());

        // A new accurate fix brings back play, and reset too, because the paused trip still holds
        // data.
        fix(0.002, 0.5f, 5);
        assertEquals(View.VISIBLE, view(R.id.playButton).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.reset).getVisibility());
    }

    @Test
    public void gpsOffChecksLocationSettingsAndOffersTheResolution() {
        // With GPS off, opening the screen starts a location settings check, which is read back
        // through reflection.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open();
        BasePendingResult<LocationSettingsResult> check = ReflectionHelpers.getField(screen, "pendingResult");
        PendingIntent resolution = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);

        // Google Play services' part: it answers that the settings need the user's consent
        check.setResult(new LocationSettingsResult(
                new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, resolution)));
        idle(0);
        // Both screens start the resolution with UserUI.REQUEST_LOCATION.
        assertEquals(UserUI.REQUEST_LOCATION, shadowOf(screen).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void helpShowsTheHelpDialog() {
        open();
        view(R.id.help).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rotationSwapsTheLayoutAndKeepsTheTrip() {
        openWithATrip();
        view(R.id.playButton).performClick();

        view(R.id.orientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        // setQualifiers alone changes nothing; configurationChange applies it.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // `screen` still points to the activity from open(), so these checks see whatever that
        // instance shows after the change.
        LinearLayout root = (LinearLayout) ((ViewGroup) view(android.R.id.content)).getChildAt(0);
        assertEquals(LinearLayout.HORIZONTAL, root.getOrientation());
        idle(1000);
        String first = text(R.id.time);
        idle(1000);
        // The trip is still paused, so the time blinks.
        assertEquals("00:00:02", first + text(R.id.time));
        assertEquals("43.2 km/h", text(R.id.maxSpeed));
        assertEquals("0.11 km", text(R.id.distance));
        assertEquals(View.VISIBLE, view(R.id.reset).getVisibility());
        // The dish stays hidden in the new layout.
        assertNotEquals(View.VISIBLE, view(R.id.dish).getVisibility());

        view(R.id.orientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        root = (LinearLayout) ((ViewGroup) view(android.R.id.content)).getChildAt(0);
        assertEquals(LinearLayout.VERTICAL, root.getOrientation());
        assertEquals("0.11 km", text(R.id.distance));

        // Resumed before rotating: the trip keeps running, and reset stays hidden while it runs.
        view(R.id.playButton).performClick();
        view(R.id.orientation).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertTrue(variabless().isInProcess());
        assertNotEquals(View.VISIBLE, view(R.id.reset).getVisibility());
    }

    @Test
    public void theTripSurvivesLeavingAndReturning() {
        openWithATrip();
        // Pausing and resuming the screen leaves the trip running.
        controller.pause().resume();
        assertTrue(variabless().isInProcess());

        view(R.id.playButton).performClick();
        assertServiceStopped();
        controller.pause().stop().destroy();
        // A new screen restores the stored trip: its distance and the 2 s it ran.
        open();
        assertEquals("0.11 km", variabless().getDistanceKm());
        assertEquals(2000, variabless().getTime(), 100);

        startTrip();
        fix(0.003, 10, 5);
        fix(0.004, 10, 5);
        // New distance adds to the restored 0.11 km.
        assertEquals("0.22 km", text(R.id.distance));
    }

    @Test
    public void backWarnsOnceThenStopsTheServiceAndCloses() {
        open();
        screen.onBackPressed();
        // The first back press only warns; the second closes the screen and stops the service.
        assertEquals(app.getString(R.string.AgainToExit), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertServiceStopped();
    }

    @Test
    public void roundRoundsHalfUpAndRefusesNegativePlaces() throws Exception {
        Method round = screenType.getMethod("round", double.class, int.class);
        // 123.456 to two places is 123.46; 2.5 rounds to 3 and -2.5 to -2, so ties go toward
        // positive infinity.
        assertEquals(123.46, (double) round.invoke(null, 123.456, 2), 0);
        assertEquals(3.0, (double) round.invoke(null, 2.5, 0), 0);
        assertEquals(-2.0, (double) round.invoke(null, -2.5, 0), 0);
        try {
            // Method.invoke wraps whatever the method throws in an InvocationTargetException.
            round.invoke(null, 1.0, -1);
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }
}
