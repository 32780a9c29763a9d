/*
 * Robolectric tests of the launcher menu, SplashScreen: each test clicks buttons by id and checks
 * what was started through the activity's shadow. The shadow keeps started intents in a queue, and
 * getNextStartedActivity removes the oldest, so the checks must follow the order in which the
 * screen starts things. The helpers cover the location-permission flow of both meters, and the
 * tests go on to the other screens, the splash timing, the share and privacy intents, the rate
 * dialog shown on back, and TimeConverter.
 */
package com.renrovo.firstmenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrovo.R;
import com.renrovo.prefs.Prefs;
import com.renrovo.records.HistoryRecords;
import com.renrovo.services.Background;
import com.renrovo.ui.UserUI;
import com.renrovo.ui.UserUIana;
import com.renrovo.variables.AboutApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own freshly set-up
     * menu.
     */
    private final SplashScreen menu = Robolectric.buildActivity(SplashScreen.class).setup().get();
    private final ShadowActivity shadow = shadowOf(menu);

    private String startedActivity() {
        // This consumes the next queued intent; with nothing queued it returns null and the
        // chained call fails.
        return shadow.getNextStartedActivity().getComponent().getClassName();
    }

    private void click(int id) {
        menu.findViewById(id).performClick();
    }

    private void press(AlertDialog dialog, int button) {
        // The dialog handles a button click by posting it to the main looper, so the looper must
        // be idled before the listener's effects can be checked.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensTheMenuWithItsButtonsAndNoBannerSpace() {
        Intent launcher = menu.getPackageManager().getLaunchIntentForPackage(menu.getPackageName());
        assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
        for (int id : new int[]{R.id.digitalMeter, R.id.anaMeter, R.id.AdjustA, R.id.sharethis,
                R.id.aboutTheApp, R.id.share, R.id.privacy, R.id.toSplash}) {
            assertTrue(menu.findViewById(id).isShown());
        }
        // The banner container stays gone, so it takes no space on the menu.
        assertEquals(View.GONE, menu.findViewById(R.id.addLayout).getVisibility());
    }

    /**
     * The meter button asks for fine location with its own request code, explains a denial with
     * the ReqGPS toast, opens its meter once granted, and opens it at once when a location
     * permission is already held.
     */
    private void meterOpensOnceGranted(int button, int code, String held, Class<?> meter) {
        click(button);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // The system's permission screen, which requestPermissions starts
        shadow.getNextStartedActivity();

        // A denial only explains itself with a toast; nothing is started.
        menu.onRequestPermissionsResult(code, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(menu.getString(R.string.ReqGPS), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        // The same request code with a grant opens the meter right away.
        menu.onRequestPermissionsResult(code, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(meter.getName(), startedActivity());

        // Once a permission counts as held, a click skips the request and opens the meter
        // directly.
        shadowOf(menu.getApplication()).grantPermissions(held);
        click(button);
        assertEquals(meter.getName(), startedActivity());
    }

    @Test
    public void digitalMeterAsksForLocationThenOpensOrExplains() {
        // The digital meter uses request code 0 and opens at once with fine location held.
        meterOpensOnceGranted(R.id.digitalMeter, 0, Manifest.permission.ACCESS_FINE_LOCATION, UserUI.class);
    }

    @Test
    public void analogMeterAsksWithItsOwnCodeThenOpensOrExplains() {
        // The analog meter uses request code 1, and coarse location alone is enough to open it at
        // once.
        meterOpensOnceGranted(R.id.anaMeter, 1, Manifest.permission.ACCESS_COARSE_LOCATION, UserUIana.class);
    }

    @Test
    public void buttonsOpenTheirScreens() {
        click(R.id.AdjustA);
        assertEquals(Prefs.class.getName(), startedActivity());
        click(R.id.sharethis);
        assertEquals(HistoryRecords.class.getName(), startedActivity());
        click(R.id.toSplash);
        assertEquals(Splash_2.class.getName(), startedActivity());
        click(R.id.aboutTheApp);
        Intent about = shadow.getNextStartedActivity();
        assertEquals(AboutApp.class.getName(), about.getComponent().getClassName());

        AboutApp screen = Robolectric.buildActivity(AboutApp.class, about).setup().get();
        // The About layout's root holds the app name as its first child and the description as its
        // second.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(menu.getString(R.string.app_name), ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals(menu.getString(R.string.about_text), ((TextView) layout.getChildAt(1)).getText().toString());
    }

    @Test
    public void splashClosesAfterItsWait() throws InterruptedException {
        click(R.id.toSplash);
        Splash_2 splash = Robolectric.buildActivity(Splash_2.class, shadow.getNextStartedActivity()).setup().get();
        // Real sleeping, not looper idling, because the splash's wait runs on the wall clock:
        // after 7 s it must still be open.
        Thread.sleep(7000);
        assertFalse(splash.isFinishing());
        // Polls for up to 3 more seconds so the close is allowed some timing slack.
        for (long end = System.currentTimeMillis() + 3000; !splash.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertTrue(splash.isFinishing());
        // The splash closes without starting another screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void shareOffersTheTextAndStoreLinkAndPrivacyOpensThePolicy() {
        click(R.id.share);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is a newline, the app's share text, a blank line and then the store page
        // with a referrer.
        assertEquals("\n" + menu.getString(R.string.app_share_text) + "\n\n"
                        + "https://play.google.com/store/apps/details?id=com.renrovo&referrer=utm_source%3Dfromapp",
                share.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.privacy);
        Intent privacy = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(menu.getString(R.string.privacy_policy_link), privacy.getDataString());
    }

    private AlertDialog backShowsRateDialog() {
        // The first back press shows the rate dialog instead of closing the menu.
        menu.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(menu.isFinishing());
        return dialog;
    }

    @Test
    public void rateOpensTheStoreAndThenBackCloses() {
        press(backShowsRateDialog(), AlertDialog.BUTTON_POSITIVE);
        // Rating is remembered in the default preferences, and the store is opened by its market
        // URI.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(menu).getBoolean("yesRate", false));
        assertEquals("market://details?id=com.renrovo", shadow.getNextStartedActivity().getDataString());

        // After rating, back closes directly and stops the Background service.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
        assertEquals(Background.class.getName(), shadowOf(menu.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void rateOpensTheStorePageInABrowserWhenNoStoreIsInstalled() {
        // With activity checking on, an intent that no installed app can handle makes
        // startActivity fail, so the market URI fails and the screen falls back to the web page
        // registered below.
        shadowOf(menu.getApplication()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.renrovo"));
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(browser, new android.content.pm.ResolveInfo());
        press(backShowsRateDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(browser.getDataString(), shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void nopeStopsTheServiceAndCloses() {
        // The neutral button declines, stops the service and closes the menu.
        press(backShowsRateDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(menu.isFinishing());
        assertEquals(Background.class.getName(), shadowOf(menu.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void timeConverterSplitsMilliseconds() {
        // 3723500 ms = 3600000 (1 h) + 120000 (2 min) + 3000 (3 s) + 500 ms.
        menu.TimeConverter(3723500);
        assertArrayEquals(new int[]{1, 2, 3, 500}, new int[]{menu.hours, menu.minutes, menu.seconds, menu.remainder});
    }
}
