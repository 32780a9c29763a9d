/*
 * Runs an analog speedometer screen: GPS fixes from LocationManager drive a GaugeView and a speed
 * label, while trip totals held in one static Variabless fill the max, distance, average and
 * altitude labels through the onGpsServiceUpdate callback. The play button toggles a trip by
 * flipping the Variabless running state, starting or stopping BackgroundAna, and driving the
 * Chronometer, whose tick listener writes elapsed time back into Variabless. onResume registers
 * GPS and satellite listeners and reloads the Variabless from JSON in shared preferences; onPause
 * removes the listeners and writes that JSON back. The fixPending flag keeps the gauge and play
 * button hidden until an accurate fix arrives.
 */
package com.renrovo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.renrovo.R;
import com.renrovo.analogmeter.GaugeView;
import com.renrovo.records.DataBase;
import com.renrovo.services.BackgroundAna;
import com.renrovo.variables.Variabless;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class UserUIana extends Activity implements LocationListener, GpsStatus.Listener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code passed to startResolutionForResult in mResult and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_LOCATION = 1;
    RotateAnimation rotateAnimation;
    /**
     * Play services objects for the location settings check; they are built in
     * showGpsDisabledDialog, mLocationSetting and mResult, in that order.
     */
    GoogleApiClient googleApiClient;
    PendingResult<LocationSettingsResult> pendingResult;
    LocationSettingsRequest.Builder locationSettingsRequest;
    LocationRequest locationRequest;

    /**
     * Callback that refreshes the statistic labels from variabless; it is built in onCreate and
     * handed to each new or restored Variabless in onResume and ClearData.
     */
    private Variabless.onGpsServiceUpdate ServiceOfGPS;
    /**
     * exitArmed arms the second back press that exits. tracking records whether a trip runs,
     * and resetVisible whether the reset/save button shows; both are reapplied after a layout swap
     * in onConfigurationChanged.
     */
    boolean exitArmed = false,
            tracking =false,resetVisible=false;
    /**
     * Static, so it outlives this activity instance and is readable through getVariabless;
     * onResume may swap it for a copy restored from preferences, and ClearData replaces it with a
     * new one.
     */
    private static Variabless variabless;
    private Button ButtonPlay,
            ButtonReset,
            ori;

    /**
     * Loaded in onCreate and shown, if ready, on the back press that exits.
     */
    InterstitialAd mInterstitialAd;
    private SharedPreferences Prefshared;
    private LocationManager LocationmManager;
    private TextView SpeedMaximum,
            TotalDistance,
            Altitude,
            SpeedView,
            TheStatus,
            TotalAverageSpeed,
            NumOfSat;
    private Chronometer TotalTimeCovered;
    /**
     * Rotating indicator shown while the screen waits for a fix; onLocationChanged stops and hides
     * it.
     */
    Button dish;
    GaugeView gaugeView;
    /**
     * Application context, used to build the GoogleApiClient in showGpsDisabledDialog.
     */
    Context context;
    /**
     * True while no accurate fix has been seen since the last resume or satellite loss;
     * onLocationChanged clears it when it reveals the gauge, and onConfigurationChanged reads it
     * to pick which views to show.
     */
    private boolean fixPending;
    DataBase database;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait layout; onConfigurationChanged later swaps between this and the landscape
        // layout and rebinds every view field.
        setContentView(R.layout.analog);
//////-------------Variables-----------------------///
        try {

            // ServiceOfGPS is still null here because it is assigned further down; onResume
            // attaches the callback through setServiceUpdate before any location work starts.
            variabless = new Variabless
                    (ServiceOfGPS);
            context = this.getApplicationContext();
        }catch (Exception e){

        }
        try {

            Prefshared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            ori = (Button) findViewById(R.id.orientation);
            TotalAverageSpeed = (TextView) findViewById(R.id.averageSpeed);
            TotalDistance = (TextView) findViewById(R.id.distance);
            TotalTimeCovered = (Chronometer) findViewById(R.id.time);
            SpeedView = (TextView) findViewById(R.id.currentSpeed);
            Altitude = (TextView) findViewById(R.id.altitude);
            ButtonPlay = (Button) findViewById(R.id.playButton);
            // Play and reset stay hidden until onLocationChanged sees the first accurate fix.
            ButtonPlay.setVisibility(View.INVISIBLE);
            ori = (Button) findViewById(R.id.orientation);
            ButtonReset = (Button) findViewById(R.id.reset);
            ButtonReset.setVisibility(View.INVISIBLE);
            dish = (Button) findViewById(R.id.dish);
        }catch (Exception ex){

        }

        //-----------------Intersial addddddd------------------<<
        try {

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.Intertesial));
            // Starts loading the interstitial now so it may be ready when onBackPressed checks
            // isLoaded.
            requestNewInterstitial();
        }catch (Exception ex){

        }

        //------------Animation View--------------//
        try {
            // Swings the dish between -80 and 40 degrees about its centre, one second per sweep,
            // reversing on each of up to 1000 repeats.
            RotateAnimation rotateAnimation =new RotateAnimation(-80,40,Animation.RELATIVE_TO_SELF,.5f,
                    Animation.RELATIVE_TO_SELF,.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(1000);
            rotateAnimation.setRepeatMode(Animation.REVERSE);
            dish.startAnimation(rotateAnimation);
        }catch (Exception e){}

        //--------------database------<<
        try {
            // Opened once per activity; ClickRefresh writes trip records through it.
            database = new DataBase(this);
            //------------Analog View---------//
            gaugeView = (GaugeView) findViewById(R.id.gauge_view);
            // The gauge starts at zero; onLocationChanged moves its target as speed readings
            // arrive.
            gaugeView.setShowRangeValues(true);
            gaugeView.setTargetValue(0);
        }catch (Exception e){

        }
         try {

             ori.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {

                     // On a square display neither branch applies, so the orientation stays as it is.
                     if (Screenori() == Configuration.ORIENTATION_PORTRAIT) {


                         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                     } else if (Screenori() == Configuration.ORIENTATION_LANDSCAPE) {
                         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                     }
                 }

             });
         }catch (Exception ex){

         }

        try {


            ServiceOfGPS = new Variabless.onGpsServiceUpdate() {
                @Override
                public void update() {
                    // Units are chosen by the US preference on each call, so changing that setting
                    // takes effect at the next update. Altitude is rounded to two places and
                    // labelled in metres in both branches.
                    if (Prefshared.getBoolean("US", false)) {
                        SpeedMaximum.setText(variabless.getMaxSpeedMph());
                        TotalDistance.setText(variabless.getDistanceMiles());
                        TotalAverageSpeed.setText(variabless.getAverageSpeedMph());
                        Altitude.setText(String.valueOf(round(variabless.getAlti(), 2)) + "m AMSL");

                    } else {
                        SpeedMaximum.setText(variabless.getMaxSpeedKmh());
                        TotalDistance.setText(variabless.getDistanceKm());
                        TotalAverageSpeed.setText(variabless.getAverageSpeedKmh());
                        Altitude.setText(String.valueOf(round(variabless.getAlti(), 2)) + "m AMSL");

                    }
                }
            };
        }catch (Exception e){
        }
//----------------------Location Manager=======================<<
        try {
            // Held for the whole activity; onResume and onPause register and remove listeners on
            // it, and onGpsStatusChanged reads satellite status from it.
            LocationmManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }catch (Exception ex){

        }


        try {
            // These three are bound after the update callback is built; the callback only touches
            // them when it runs.
            NumOfSat = (TextView) findViewById(R.id.satellite);
            TheStatus = (TextView) findViewById(R.id.status);
            SpeedMaximum = (TextView) findViewById(R.id.maxSpeed);
            SpeedView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/italic.ttf"));
            TotalTimeCovered.setText("00:00:00");
        }catch (Exception e){

        }
        // Fires once a second. While a trip runs, elapsed time comes from the chronometer base and
        // is stored into Variabless; otherwise the stored time is shown as is. Example: 3,725,000
        // ms gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05.
        TotalTimeCovered.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            // Per-listener toggle for the blink; each listener that onConfigurationChanged
            // attaches starts with its own copy.
            boolean Paired = true;

            @Override
            public void onChronometerTick(Chronometer chronometer) {

                try {
                    long everything;


                    if (variabless.isInProcess()) {
                        // StartClick set the base to now minus the stored time, so this difference
                        // carries on from where the trip left off instead of from zero.
                        everything = SystemClock.elapsedRealtime() - chronometer.getBase();
                        variabless.setTime(everything);


                    } else {
                        everything = variabless.getTime();

                    }
                    // Hours are not capped, so 100 hours or more prints three digits.
                    int hours = (int) (everything / 3600000);
                    int minutes = (int) (everything - 3600000L * hours) / 60000;
                    int secs = (int) (everything - 3600000L * hours - (minutes * 60000)) / 1000;

                    String hourExpanded = hours < 10 ? "0" + hours : hours + "";
                    String minuteExpaned = minutes < 10 ? "0" + minutes : minutes + "";
                    String secsEx = secs < 10 ? "0" + secs : secs + "";


                    chronometer.setText(hourExpanded + ":" + minuteExpaned + ":" + secsEx);


                    // when stopped, blink the time by blanking it on every other tick
                    if (variabless.isInProcess()) {
                        chronometer.setText(hourExpanded + ":" + minuteExpaned + ":" + secsEx);

                    } else if (Paired) {

                        Paired = false;
                        chronometer.setText(hourExpanded + ":" + minuteExpaned + ":" + secsEx);


                    } else {

                        Paired = true;
                        chronometer.setText("");
                    }
                }catch (Exception e){

                }
            }

        });
    }

//    Displays a dialogue that helps how to start using GPS
    public void showHelpDialg(View view) {
        try {


            // Inflates the help layout into a dialog that cannot be cancelled, so only the OK
            // button closes it.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                    .setView(this.getLayoutInflater().inflate(R.layout.help, null)).setCancelable(false)
                    .setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
            AlertDialog Adverc = alertDialog.create();
            Adverc.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }




//----------------------Intersial===================***//
    private void requestNewInterstitial() {
        try {


            // Each call starts a fresh load into the same InterstitialAd; onBackPressed only shows
            // it once isLoaded is true.
            AdRequest AdBuilders = new AdRequest.Builder()
                    .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                    .build();
            mInterstitialAd.loadAd(AdBuilders);
        }catch (Exception ex){

        }
    }
//-----------button to start------><
    public void StartClick(View view) {

        try {
            // Stopping leaves the chronometer running; its tick listener then shows the stored
            // time and blinks, and the reset button is offered so the trip can be saved.
            if (variabless.isInProcess()) {
                tracking =false;
                resetVisible=true;
                ButtonPlay.setBackgroundResource(R.drawable.play);
                variabless.setRunning(false);
                TheStatus.setText("");
                gaugeView.setVisibility(View.VISIBLE);
                stopService(new Intent(getBaseContext(), BackgroundAna.class));
                ButtonReset.setVisibility(View.VISIBLE);


            } else {

                ButtonPlay.setBackgroundResource(R.drawable.hold);
                variabless.setRunning(true);
                tracking =true;

                // Moves the base back by the stored time so elapsed time resumes: with 65,000 ms
                // stored, the first tick reads 00:01:05 rather than 00:00:00.
                TotalTimeCovered.setBase(SystemClock.elapsedRealtime() - variabless.getTime());
                TotalTimeCovered.start();
                // setFirstTime(true) is called before startService, so the flag is already set
                // when the service starts.
                variabless.setFirstTime(true);
                startService(new Intent(getBaseContext(), BackgroundAna.class));
                resetVisible=false;
                ButtonReset.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){

        }
    }

    public void ClickRefresh(View view) {
        try {
            // Keys the record by the current moment as day-month-year, two spaces, then 24-hour
            // time.
            String dateinNow = new SimpleDateFormat("dd-MM-yyyy  HH:mm").format(new Date());
            // The record text reuses the label contents, so it carries whichever units were shown.
            // Time is rebuilt from the stored milliseconds: 3,725,000 gives 3725000/3600000 = 1,
            // 62 % 60 = 2 and 3725 % 60 = 5, printed 01:02:05.
            database.add(dateinNow,
                    this.getResources().getString(R.string.TheTime) + " = " + String.format("%02d:%02d:%02d", variabless.getTime() / 3600000, variabless.getTime() / 60000 % 60, variabless.getTime() / 1000 % 60) + "\n" + this.getResources().getString(R.string.Max) + " = " + SpeedMaximum.getText().toString()
                            + "\n" + this.getResources().getString(R.string.distance) + " = " + TotalDistance.getText().toString() + "\n" + this.getResources().getString(R.string.totalAveg) + " = " + TotalAverageSpeed.getText().toString());
            resetVisible=false;
            // ClearData runs only after the record is written, because it blanks the labels the
            // record was built from.
            ClearData();
            stopService(new Intent(getBaseContext(), BackgroundAna.class));
        }catch (Exception e){

        }
    }

    @Override
    protected void onResume() {

        try {

            super.onResume();

            // Each resume waits for a fresh accurate fix before the gauge and play button are
            // revealed.
            fixPending = true;

            // When no trip is running, the static instance is replaced by the copy onPause saved
            // under the key data. With nothing saved, Gson returns null for the empty string, and
            // the next branch builds a new Variabless.
            if (!variabless.isInProcess()) {

                Gson gson = new Gson();
                String json = Prefshared.getString("data", "");
                variabless = gson.fromJson(json, Variabless.class);
            }
            // A restored copy gets the callback through setServiceUpdate, a new one through its
            // constructor, so both paths end with ServiceOfGPS attached.
            if (variabless == null) {

                variabless = new Variabless
                        (ServiceOfGPS);
            } else {
                variabless.setServiceUpdate(ServiceOfGPS);
            }


            // Requests GPS fixes at most every 500 ms with no minimum distance, and only when the
            // device lists a GPS provider.
            if (LocationmManager.getAllProviders().indexOf(LocationManager.GPS_PROVIDER) >= 0) {
                LocationmManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, this);
            }



            // A disabled GPS provider starts the Play services settings check, which may ask the
            // user to turn location on.
            if (!LocationmManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsDisabledDialog();
            }
            // Satellite status events from here feed onGpsStatusChanged, which fills the satellite
            // count.
            LocationmManager.addGpsStatusListener(this);



        }catch (Exception e){

        }

    }

    @Override
    protected void onPause() {

        try {

            super.onPause();

            // Removes the listeners that onResume registered, so no fixes or satellite events
            // arrive while paused.
            LocationmManager.removeUpdates(this);
            LocationmManager.removeGpsStatusListener(this);
            SharedPreferences.Editor prefed = Prefshared.edit();
            Gson gson = new Gson();
            // Serialises the static Variabless to JSON, and commit writes it synchronously;
            // onResume reads it back when no trip is running.
            String json = gson.toJson(variabless);
            prefed.putString("data", json);
            prefed.commit();
        }catch (Exception e){


        }


}

    @Override
    public void onDestroy() {

        try {
            // Only calls through to the framework; listeners and saved data are already handled in
            // onPause.
            super.onDestroy();
        }catch (Exception e){

        }

    }


    @Override
    public void onLocationChanged(Location location) {
        try {

            // A location without accuracy re-arms fixPending, so the next accurate fix redoes the
            // reveal below.
            if (!location.hasAccuracy()) {
                fixPending = true;
            } else {
                // Runs once per fixPending cycle: clears the pending status, shows the gauge and
                // play button, and stops and hides the dish.
                if (fixPending) {

                    TheStatus.setText("");
                    gaugeView.setVisibility(View.VISIBLE);
                    ButtonPlay.setVisibility(View.VISIBLE);
                    dish.clearAnimation();
                    dish.setVisibility(View.INVISIBLE);
                    // With no trip running, a non-empty max speed label means totals from a
                    // stopped trip remain, so the reset button is offered for saving them.
                    if (!variabless.isInProcess()) {
                        if (!SpeedMaximum.getText().equals("")) {
                            ButtonReset.setVisibility(View.VISIBLE);
                            resetVisible=true;
                        }
                    }

                    fixPending = false;
                }
            }
            // Fixes without speed stop here, after the reveal above, leaving the gauge and speed
            // label unchanged.
            if (!location.hasSpeed()) {
                return;
            }
            SpannableString speedText = null;
            if (Prefshared.getBoolean("US", false)) {
                // getSpeed is in metres per second; multiplying by 3.6 gives km/h, which is then
                // scaled by Variabless.MILES_PER_KM for the US display.
                speedText = new SpannableString(String.format("%.0f", (location.getSpeed() * 3.6)*Variabless.MILES_PER_KM) + " Mph");
                // The gauge target changes only for non-negative values; otherwise it keeps its
                // last target.
                if( (location.getSpeed() * 3.6*Variabless.MILES_PER_KM)>=0){

                    gaugeView.setTargetValue((float) (location.getSpeed() * 3.6 *Variabless.MILES_PER_KM));
                }
            } else {
                // Example: 10 m/s times 3.6 is 36, printed with no decimals as 36KM/h.
                speedText = new SpannableString(String.format("%.0f", location.getSpeed() * 3.6) + "KM/h");
                if(location.getSpeed()*3.6 >=0){
                    gaugeView.setTargetValue((float) (location.getSpeed() * 3.6));
                }

            }
            // Shrinks the last four characters, the unit, to a quarter size; both suffixes are
            // four characters long: " Mph" with its leading space, and "KM/h".
            speedText.setSpan(new RelativeSizeSpan(0.25f), speedText.length() - 4, speedText.length(), 0);
            SpeedView.setText(speedText);

        }catch (Exception e){

        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onGpsStatusChanged(int event) {

        // Only satellite status events do work in this switch; the stop event is handled after it.
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                try {

                    // total counts every satellite reported and used those in the fix; they are
                    // shown as used/total, e.g. "5/9".
                    Iterator<GpsSatellite> satellites = LocationmManager.getGpsStatus(null).getSatellites().iterator();
                    int total = 0;
                    int used = 0;
                    while (satellites.hasNext()) {
                        GpsSatellite gpsSatellite = satellites.next();
                        total++;
                        if (gpsSatellite.usedInFix()) {
                            used++;
                        }
                    }
                    NumOfSat.setText((String.valueOf(used) + "/" + String.valueOf(total)));


                    // With no satellite in use, the trip is halted much as in StartClick's stop
                    // branch, but the play and reset buttons and the gauge are hidden and
                    // fixPending is set. The screen then waits until onLocationChanged sees an
                    // accurate fix.
                    if (used == 0) try {

                        ButtonReset.setVisibility(View.INVISIBLE);
                        ButtonPlay.setBackgroundResource(R.drawable.play);
                        tracking =false;
                        resetVisible=false;
                        variabless.setRunning(false);
                        TheStatus.setText("");
                        TheStatus.setText(this.getResources().getString(R.string.gpsfix_pending));
                        gaugeView.setVisibility(View.INVISIBLE);
                        fixPending = true;

                        stopService(new Intent(getBaseContext(), BackgroundAna.class));
                        ButtonPlay.setVisibility(View.INVISIBLE);

                    }catch (Exception e){

                    }
                }catch (Exception e){

                }
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                break;
            default:
                break;


        }
        // When the GPS engine stops and the provider is disabled, the settings check is offered
        // again.
        if (event == GpsStatus.GPS_EVENT_STOPPED) {


            if (!LocationmManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsDisabledDialog();
            }
        }
    }
//====================================GPS_DISABLED CheK=====================

    //--------------------------------- DISPLAY AN DIALOG OF OPEN GPS ---------
    public void showGpsDisabledDialog() {
        try {

            // Builds the client on the first call and connects it; the settings check runs right
            // after connect() is called.
            if (googleApiClient == null) googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            googleApiClient.connect();
            mLocationSetting();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
//----------builds the location request used by the GPS settings check
    public void mLocationSetting(){
        // Describes high-accuracy updates every second, the request the device's location settings
        // are checked against; mResult then builds and sends it.
        try {
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(1000);
            locationRequest.setFastestInterval(1000);


            locationSettingsRequest = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);
            mResult();
        }catch (Exception e){

        }
    }

// display a dialogue to ask the user to use gps
    public void mResult(){

        try {

            // Asks Play services whether the current settings satisfy the request; the answer
            // arrives later through the callback, not as a return value.
            pendingResult = LocationServices.SettingsApi
                    .checkLocationSettings(googleApiClient, locationSettingsRequest.build()
                    );
            pendingResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult result) {
                    final Status status = result.getStatus();

                    // Only RESOLUTION_REQUIRED acts: it opens the system dialog for changing
                    // settings, and the user's choice returns to onActivityResult with
                    // REQUEST_LOCATION. Success and the other codes take no action.
                    switch (status.getStatusCode()) {

                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {

                                status.startResolutionForResult(UserUIana.this, REQUEST_LOCATION);
                            } catch (IntentSender.SendIntentException e) {

                            }
                            break;
                    }
                }
            });

        }catch (Exception e){

        }

    }


    /**
     * Required by the registered client interfaces; the settings check in mResult does not wait on
     * any of these callbacks.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data){

  try {

      // The settings states are parsed from the returned intent first; if that throws, the method
      // returns before the switch.
      final LocationSettingsStates States = LocationSettingsStates.fromIntent(data);

  }catch (Exception e){
      return;
  }
    // Both result codes only break; once the settings dialog closes, the activity resumes and
    // onResume registers GPS updates again.
    switch (requestCode) {
        case REQUEST_LOCATION:
            switch (resultCode){
                case Activity.RESULT_OK:
                    break;
                case Activity.RESULT_CANCELED:
                    break;
            }
            break;
    }

}

    public void ClearData(){
        try {

        // Clears the on-screen totals and swaps in a new Variabless built with ServiceOfGPS,
        // discarding the stopped trip's values.
        SpeedMaximum.setText("");
        ButtonPlay.setBackgroundResource(R.drawable.play);
        TotalAverageSpeed.setText("");
        Altitude.setText("");
        ButtonReset.setVisibility(View.INVISIBLE);
        // Stopping the chronometer halts the ticks, so the 00:00:00 text stays until StartClick
        // starts it again.
        TotalTimeCovered.stop();
        TotalTimeCovered.setText("00:00:00");
        variabless = new Variabless
                (ServiceOfGPS);
        TotalDistance.setText("");
        }catch (Exception e){

        }
    }
    /**
     * Returns the current static instance; onResume and ClearData can replace it, so a caller
     * holding an earlier reference may see old totals.
     */
    public static Variabless getVariabless(){
        return variabless;
    }

    /**
     * Rounds to the given decimal places through a scaled long: 123.456 with places 2 becomes
     * 12345.6, Math.round gives 12346, and dividing by 100 yields 123.46. Negative places throw
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }


    @Override
    public void onBackPressed() {
        try {


            // The first back press only shows a toast and sets exitArmed. The flag is never cleared,
            // so every later press exits.
            if (!exitArmed) {

                String once = getResources().getString(R.string.AgainToExit);

                Toast toast_once = Toast.makeText(UserUIana.this,
                        once, Toast.LENGTH_LONG);

                toast_once.show();

                exitArmed = true;

            } else {


                // When the interstitial has loaded, it is shown before the service is stopped and
                // the activity finishes; otherwise the service is stopped and the activity
                // finishes without it.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    stopService(new Intent(getBaseContext(), BackgroundAna.class));
                    finish();
                } else {

                    stopService(new Intent(getBaseContext(), BackgroundAna.class));
                    finish();

                }

            }
        }catch (Exception e){
            e.printStackTrace();
            // Any failure still finishes the activity, so the exit press is not lost.
            finish();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        try {


            super.onConfigurationChanged(newConfig);
            // Reads the orientation from the current resources rather than newConfig, then
            // inflates the matching layout; every view field is rebound because the old references
            // belong to the discarded hierarchy.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setContentView(R.layout.analog_landscap);
                ori = (Button) findViewById(R.id.orientation);
                Altitude = (TextView) findViewById(R.id.altitude);
                TotalTimeCovered = (Chronometer) findViewById(R.id.time);
                SpeedView = (TextView) findViewById(R.id.currentSpeed);
                NumOfSat = (TextView) findViewById(R.id.satellite);
                SpeedMaximum = (TextView) findViewById(R.id.maxSpeed);
                TotalDistance = (TextView) findViewById(R.id.distance);
                ButtonReset = (Button) findViewById(R.id.reset);
                TotalAverageSpeed = (TextView) findViewById(R.id.averageSpeed);
                dish = (Button) findViewById(R.id.dish);
                ButtonPlay = (Button) findViewById(R.id.playButton);
                TheStatus = (TextView) findViewById(R.id.status);
                gaugeView = (GaugeView) findViewById(R.id.gauge_view);
                gaugeView.setShowRangeValues(true);
                gaugeView.setTargetValue(0);
                SpeedView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/italic.ttf"));
                // The chronometer is a new view, so a new tick listener is attached; it builds the
                // same HH:MM:SS text and blink as the one in onCreate.
                TotalTimeCovered.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    boolean isPair = true;

                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        long everything;


                        if (variabless.isInProcess()) {
                            everything = SystemClock.elapsedRealtime() - chronometer.getBase();
                            variabless.setTime(everything);


                        } else {
                            everything = variabless.getTime();

                        }
                        int hours = (int) (everything / 3600000);
                        int minutes = (int) (everything - 3600000L * hours) / 60000;
                        int secs = (int) (everything - 3600000L * hours - (minutes * 60000)) / 1000;

                        String hourExpanded = hours < 10 ? "0" + hours : hours + "";
                        String minuteExpaned = minutes < 10 ? "0" + minutes : minutes + "";
                        String secsEx = secs < 10 ? "0" + secs : secs + "";


                        chronometer.setText(hourExpanded + ":" + minuteExpaned + ":" + secsEx);


                        if (variabless.isInProcess()) {
                            chronometer.setText(hourExpanded + ":" + minuteExpaned + ":" + secsEx);

                        } else if (isPair) {

                            isPair = false;
                            chronometer.setText(hourExpanded + ":" + minuteExpaned + ":" + secsEx);


                        } else {

                            isPair = true;
                            chronometer.setText("");
                        }

                    }
                });
                // Restarts the chronometer from the stored time even when no trip runs; the tick
                // listener then shows the stored time and blinks.
                TotalTimeCovered.setBase(SystemClock.elapsedRealtime() - variabless.getTime());
                TotalTimeCovered.start();
                ButtonReset = (Button) findViewById(R.id.reset);
                // resetVisible and tracking restore reset visibility and the play/hold image,
                // which the new views would otherwise lose.
                if(resetVisible){
                    ButtonReset.setVisibility(View.VISIBLE);
                }
                else {
                    ButtonReset.setVisibility(View.INVISIBLE);
                }
                if (tracking) {

                    ButtonPlay.setBackgroundResource(R.drawable.hold);
                }
                else {
                    ButtonPlay.setBackgroundResource(R.drawable.play);
                }
                // Refills the total labels the same way the update callback does, since the new
                // views start with layout defaults.
                if (Prefshared.getBoolean("US", false)) {
                    SpeedMaximum.setText(variabless.getMaxSpeedMph());
                    TotalDistance.setText(variabless.getDistanceMiles());
                    TotalAverageSpeed.setText(variabless.getAverageSpeedMph());
                    Altitude.setText(String.valueOf(round(variabless.getAlti(), 2)) + "m AMSL");

                } else {
                    SpeedMaximum.setText(variabless.getMaxSpeedKmh());
                    TotalDistance.setText(variabless.getDistanceKm());
                    TotalAverageSpeed.setText(variabless.getAverageSpeedKmh());
                    Altitude.setText(String.valueOf(round(variabless.getAlti(), 2)) + "m AMSL");
                }

                // While fixPending is true the dish and pending text stay up; otherwise the gauge
                // shows.
                if (fixPending) {
                    dish.setVisibility(View.VISIBLE);
                    ButtonPlay.setVisibility(View.INVISIBLE);
                    gaugeView.setVisibility(View.INVISIBLE);
                    TheStatus.setText(R.string.gpsfix_pending);
                }
                else {
                    dish.setVisibility(View.GONE);
                    TheStatus.setText("");
                    gaugeView.setVisibility(View.VISIBLE);
                }
                // Reattaches the orientation toggle to the new button; it requests the opposite of
                // the display's current shape.
                ori.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Screenori() == Configuration.ORIENTATION_PORTRAIT) {


                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if (Screenori() == Configuration.ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }

                });
            }
            else {
                // Portrait branch: the same rebinding, tick listener, chronometer restart and
                // state restore as the landscape branch, applied to the analog layout.
                setContentView(R.layout.analog);
                Altitude = (TextView) findViewById(R.id.altitude);
                TotalAverageSpeed = (TextView) findViewById(R.id.averageSpeed);
                ori = (Button) findViewById(R.id.orientation);
                SpeedView = (TextView) findViewById(R.id.currentSpeed);
                NumOfSat = (TextView) findViewById(R.id.satellite);
                TheStatus = (TextView) findViewById(R.id.status);
                TotalTimeCovered = (Chronometer) findViewById(R.id.time);
                SpeedMaximum = (TextView) findViewById(R.id.maxSpeed);
                ButtonPlay = (Button) findViewById(R.id.playButton);
                TotalDistance = (TextView) findViewById(R.id.distance);
                dish = (Button) findViewById(R.id.dish);
                ButtonReset = (Button) findViewById(R.id.reset);
                gaugeView = (GaugeView) findViewById(R.id.gauge_view);
                gaugeView.setShowRangeValues(true);
                gaugeView.setTargetValue(0);
                SpeedView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/italic.ttf"));
                TotalTimeCovered.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    boolean isPair = true;

                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        long everything;


                        if (variabless.isInProcess()) {
                            everything = SystemClock.elapsedRealtime() - chronometer.getBase();
                            variabless.setTime(everything);


                        } else {
                            everything = variabless.getTime();

                        }
                        int hours = (int) (everything / 3600000);
                        int minutes = (int) (everything - 3600000L * hours) / 60000;
                        int secs = (int) (everything - 3600000L * hours - (minutes * 60000)) / 1000;

                        String hourExpanded = hours < 10 ? "0" + hours : hours + "";
                        String minuteExpaned = minutes < 10 ? "0" + minutes : minutes + "";
                        String secsEx = secs < 10 ? "0" + secs : secs + "";


                        chronometer.setText(hourExpanded + ":" + minuteExpaned + ":" + secsEx);


                        if (variabless.isInProcess()) {
                            chronometer.setText(hourExpanded + ":" + minuteExpaned + ":" + secsEx);

                        } else if (isPair) {

                            isPair = false;
                            chronometer.setText(hourExpanded + ":" + minuteExpaned + ":" + secsEx);


                        } else {

                            isPair = true;
                            chronometer.setText("");
                        }

                    }
                });
                TotalTimeCovered.setBase(SystemClock.elapsedRealtime() - variabless.getTime());
                TotalTimeCovered.start();
                ButtonReset = (Button) findViewById(R.id.reset);
                if(resetVisible){
                    ButtonReset.setVisibility(View.VISIBLE);
                }
                else {
                    ButtonReset.setVisibility(View.INVISIBLE);
                }
                if (tracking) {

                    ButtonPlay.setBackgroundResource(R.drawable.hold);

                }
                else {
                    ButtonPlay.setBackgroundResource(R.drawable.play);
                }

                if (Prefshared.getBoolean("US", false)) {
                    SpeedMaximum.setText(variabless.getMaxSpeedMph());
                    TotalDistance.setText(variabless.getDistanceMiles());
                    TotalAverageSpeed.setText(variabless.getAverageSpeedMph());
                    Altitude.setText(String.valueOf(round(variabless.getAlti(), 2)) + "m AMSL");

                } else {
                    SpeedMaximum.setText(variabless.getMaxSpeedKmh());
                    TotalDistance.setText(variabless.getDistanceKm());
                    TotalAverageSpeed.setText(variabless.getAverageSpeedKmh());
                    Altitude.setText(String.valueOf(round(variabless.getAlti(), 2)) + "m AMSL");
                }


                if (fixPending) {
                    dish.setVisibility(View.VISIBLE);
                    ButtonPlay.setVisibility(View.INVISIBLE);
                    TheStatus.setText(R.string.gpsfix_pending);
                    gaugeView.setVisibility(View.INVISIBLE);
                } else {
                    dish.setVisibility(View.GONE);
                    TheStatus.setText("");
                    gaugeView.setVisibility(View.VISIBLE);
                }

                ori.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Screenori() == Configuration.ORIENTATION_PORTRAIT) {

                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if (Screenori() == Configuration.ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }

                });

            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    public int Screenori(){
        // Judges orientation from the display's width and height rather than the configuration:
        // 1080 by 1920 gives portrait, 1920 by 1080 gives landscape, and equal sides give square.
        Display display = getWindowManager().getDefaultDisplay();
        if( display.getWidth()== display.getHeight()){
            return Configuration.ORIENTATION_SQUARE;
        }
        else if( display.getWidth()< display.getHeight()){
            return Configuration.ORIENTATION_PORTRAIT;
        }
        else {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
    }

}
