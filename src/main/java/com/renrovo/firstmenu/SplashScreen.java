/*
 * Serves as the app's main menu: onCreate wires buttons that open settings, history, about, a
 * second splash screen, a share sheet and a privacy-policy link, and it loads a banner ad. Most
 * navigation goes through one shared interstitial ad: if it is loaded, a listener for the chosen
 * screen is attached and the ad is shown, and closing the ad requests a new one and starts that
 * screen; otherwise the screen starts at once. The two meter screens check location permission on
 * Android 6.0 and later and request it with code 0 or 1, which onRequestPermissionsResult maps
 * back to the matching start method. Back either exits or asks the user to rate the app, depending
 * on a saved "yesRate" flag. Almost every step sits in a try/catch that swallows exceptions, so a
 * missing view or ad failure only disables that one feature.
 */
package com.renrovo.firstmenu;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.renrovo.R;
import com.renrovo.prefs.Prefs;
import com.renrovo.records.HistoryRecords;
import com.renrovo.services.Background;
import com.renrovo.ui.UserUI;
import com.renrovo.ui.UserUIana;
import com.renrovo.variables.AboutApp;

@SuppressWarnings("deprecation")
public class SplashScreen extends AppCompatActivity {

    /**
     * Outputs of TimeConverter: whole hours, minutes, seconds and leftover milliseconds.
     */
    int seconds, minutes, hours, remainder;
    /**
     * With 1000 and two factors of 60, the divisors are 60,000 ms per minute and 3,600,000 ms per
     * hour.
     */
    private final int MAX_MILLISECONDS = 1000;
    private final int MAX_MINUTES = 60;
    private final int MAX_SECONDS = 60;
    String love, hello;
    /**
     * Set once in onCreate and read by onBackPressed and RateDialogListener; they stay null if
     * that setup fails.
     */
    SharedPreferences PrefsShared;
    SharedPreferences.Editor PrefEditor;
    /**
     * Hidden area revealed by AdViewListener only once the banner ad has loaded.
     */
    LinearLayout LayoutBottom;
    /**
     * Every navigation listener sets its own AdListener before show(), so the last one set decides
     * which screen opens when the ad closes.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Splits milliseconds by repeated division and subtraction, e.g. 3,723,456 gives hours 1
     * (leaving 123,456), minutes 2 (leaving 3,456), seconds 3 and remainder 456.
     */
    public void TimeConverter(long milliseconds) {
        hours = (int) (milliseconds / (MAX_MILLISECONDS * MAX_MINUTES * MAX_SECONDS));
        // The long cast makes hours × 3,600,000 compute in long arithmetic before it is
        // subtracted.
        milliseconds -= ((long) hours * (MAX_MILLISECONDS * MAX_MINUTES * MAX_SECONDS));
        minutes = (int) (milliseconds / (MAX_MILLISECONDS * MAX_MINUTES));
        // Here minutes is below 60, so the int product stays under 3,600,000.
        milliseconds -= (minutes * (MAX_MILLISECONDS * MAX_MINUTES));
        seconds = (int) (milliseconds / MAX_MILLISECONDS);
        remainder = (int) (milliseconds - (seconds * MAX_MILLISECONDS));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.splash);

        // Each block has its own try, so one missing view disables only that button and the rest
        // are still wired.
        try{
        LayoutBottom = findViewById(R.id.addLayout);
        PrefsShared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        PrefEditor =  PrefsShared.edit(); }catch (Exception e){}

        try{
            Button button = findViewById(R.id.toSplash);
            button.setOnClickListener(new OpenSplash2Listener());}catch (Exception e){}

        love = "this is good app"; hello = "hello there";

        //Initialize Admob
         try{
        // Loading starts here so the first tap may already find isLoaded() true; before that, taps
        // go straight to their screens.
        mInterstitialAd = new InterstitialAd(this); mInterstitialAd.setAdUnitId(getString(R.string.Intertesial));
         requestNewInterstitial();}catch (Exception e){}

         try{
        Button PrefsButton = findViewById(R.id.AdjustA);
        PrefsButton.setOnClickListener(new PrefsOpenListener());}catch (Exception e){}

         try{
         Button HistoryButton = findViewById(R.id.sharethis);
         HistoryButton.setOnClickListener(new HistoryOpenListener());}catch (Exception e){}

        try{
        Button AboutButton = findViewById(R.id.aboutTheApp);
        AboutButton.setOnClickListener(new AboutOpenListener());}catch (Exception e){}

        try{
        Button ShareButton = findViewById(R.id.share);
        ShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp(SplashScreen.this);
            }
        });}catch (Exception e){}

        try{
            Button PrivacyButton = findViewById(R.id.privacy);
            PrivacyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any failure, such as no app able to open the link, is printed and the
                        // tap does nothing.
                        String url = SplashScreen.this.getString(R.string.privacy_policy_link);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });}catch (Exception e){}

        try{
        AdView mAdView =findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The listener only makes LayoutBottom visible; a failed load leaves it hidden.
        mAdView.loadAd(adRequest);  mAdView.setAdListener(new AdViewListener());}catch (Exception e){}
    }

    @Override
    public void onBackPressed() {
        try{
            // The flag turns true only in RateDialogListener; if PrefsShared is null the outer
            // catch simply finishes.
            if (PrefsShared.getBoolean("yesRate", false)){
                try {
                    // The Background service is stopped before finish(), so leaving from here also
                    // ends it.
                    stopService(new Intent(getBaseContext(), Background.class));
                    finish();
                }catch (Exception e){ finish();}
            } else
                AskTheUser();
        }catch (Exception e){finish();}
    }

    /**
     * If no ad is ready the analog screen opens directly; if mInterstitialAd is null the exception
     * is swallowed and nothing opens.
     */
    public void AnaMeterStart(){
        try{
        if (mInterstitialAd.isLoaded()){
            mInterstitialAd.setAdListener(new AnaAdListener());
            mInterstitialAd.show(); }
        else
            startActivity(new Intent(SplashScreen.this, UserUIana.class));
        }catch (Exception e){}
    }

    class AnaAdListener extends AdListener {

        @Override
        public void onAdClosed() {
            // Reloading before starting the screen means an ad may be ready when the user returns
            // to this menu.
            requestNewInterstitial();
            startActivity(new Intent(SplashScreen.this, UserUIana.class));
        }
    }

    /**
     * Below API 23 there is no runtime permission check; from 23 on, a grant of either fine or
     * coarse location is enough to proceed.
     */
    public void AnaMeter(View view){
        try{
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            AnaMeterStart();
        else
            if (ContextCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                getGPSpermissionAna();
            else
               AnaMeterStart();
        }catch (Exception e){}
    }

    @TargetApi(23)
    private void getGPSpermissionAna(){
        int hasGPSPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasGPSPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * Same ad-then-screen flow as AnaMeterStart, but for the digital UserUI screen.
     */
    public void DigitalMeterStart(){
        try {
        if (mInterstitialAd.isLoaded()){
        mInterstitialAd.setAdListener(new DigitalAdListener());
            mInterstitialAd.show(); }
        else
            startActivity(new Intent(SplashScreen.this, UserUI.class)); }catch (Exception e){}
    }

    class DigitalAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            requestNewInterstitial();
            startActivity(new Intent(SplashScreen.this, UserUI.class));
        }
    }

    /**
     * Mirrors AnaMeter, but a missing permission leads to request code 0 and the digital screen.
     */
    public void DigitalMeter(View view){
        try{
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            DigitalMeterStart();
        else {
                if (ContextCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    getGPSpermission();
                else
                    DigitalMeterStart();
            }
        }catch (Exception e){}
    }

    @TargetApi(23)
    private void getGPSpermission(){
        int hasGPSPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasGPSPermission != PackageManager.PERMISSION_GRANTED) {
            // Code 0 marks a request that came from the digital meter.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 0 resumes the digital meter and 1 the analog; an empty grantResults, as with an
        // interrupted request, counts as a denial and shows the ReqGPS toast, and other codes are
        // ignored.
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DigitalMeterStart();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ReqGPS), Toast.LENGTH_LONG).show(); }
                return;
            }
            case 1 :{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AnaMeterStart();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ReqGPS), Toast.LENGTH_LONG).show(); }
                return;
            }
        }
    }

    class OpenSplash2Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Splash_2 closes itself after 8 seconds, which brings this menu back.
            startActivity(new Intent(SplashScreen.this, Splash_2.class));
        }
    }

    class PrefsOpenListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try{
            // If the ad is not loaded the settings screen opens directly, and on close it opens
            // after the ad is reloaded.
            if (mInterstitialAd.isLoaded()){
                mInterstitialAd.setAdListener(new PrefsAdListener());
                mInterstitialAd.show(); }
            else
                startActivity(new Intent(SplashScreen.this, Prefs.class));
            }catch (Exception e){}
        }
         /**
          * Declared inside the click listener, but as an inner class it still reaches the
          * activity's requestNewInterstitial and startActivity.
          */
         class PrefsAdListener extends AdListener {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                startActivity(new Intent(SplashScreen.this, Prefs.class));
            }
        }
    }

    class HistoryOpenListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
            // Same ad-gated flow as settings, with HistoryRecords as the target.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.setAdListener(new HistoryAdListener());
                mInterstitialAd.show();
            }
            else
                startActivity(new Intent(SplashScreen.this, HistoryRecords.class)); }catch (Exception e){}
        }
            class HistoryAdListener extends AdListener {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                startActivity(new Intent(SplashScreen.this, HistoryRecords.class));
            }
        }
    }

    class AboutOpenListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens without the interstitial, unlike settings and history.
            try{startActivity(new Intent(SplashScreen.this, AboutApp.class));}catch (Exception e){}
        }
    }

    /**
     * Reloads the same shared InterstitialAd object; it is called after every ad close so later
     * taps can show an ad again.
     */
    private void requestNewInterstitial() {
        try {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest); }catch (Exception e){}
    }

    class AdViewListener extends AdListener {

        /**
         * Same signature as AdListener.onAdLoaded, so it overrides it and runs each time a banner
         * loads.
         */
        public void onAdLoaded() {
            LayoutBottom.setVisibility(View.VISIBLE);
            super.onAdLoaded();
        }
    }

    public void AskTheUser(){
       try {
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setTitle(getResources().getString(R.string.MainOdo_RateTitle));
           builder.setMessage(getResources().getString(R.string.MainOdo_AskToRate));
           // Not cancelable, so back or an outside touch cannot close it; the user must choose one
           // of the two buttons.
           builder.setCancelable(false);

           builder.setPositiveButton(
                   getResources().getString(R.string.MainOdo_RateIt),
                   new RateDialogListener());

           builder.setNeutralButton(
                   getResources().getString(R.string.MainOdo_Nope),
                   new NopeDialogListener());

           builder.create().show();
       }catch (Exception e){}
    }

    class RateDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // The flag is saved before the store opens, so the next back press exits without
                // asking again.
                PrefEditor.putBoolean("yesRate", true).apply();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                // No store app installed: open the store page in a browser instead
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
            // Only the dialog closes; the activity stays open.
            dialog.cancel();
        }
    }

    class NopeDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // "yesRate" is not set here, so the rating dialog appears again on the next back
                // press in a later session.
                stopService(new Intent(getBaseContext(), Background.class));
                dialog.cancel();
                finish();
            }catch (Exception e){e.printStackTrace(); finish();}

        }
    }

    /**
     * Entry of a three-step chain: the shared text resource, then invokeShare adds the store link,
     * then shareText sends it.
     */
    public static void shareApp(Context context) {
        String shareTxt = context.getResources().getString(R.string.app_share_text);
        invokeShare(shareTxt, context);
    }

    public static void invokeShare(String text, Context context) {
        // The %3D is the URL-encoded '=', so the store receives the referrer "utm_source=fromapp".
        final String appUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&referrer=utm_source%3Dfromapp";
        text = text + "\n" + "\n" + appUrl;
        shareText(text, context);
    }

    public static void shareText(String body, Context context) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        // A leading newline goes before the body, which already has two newlines between the text
        // and the link.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "\n" + body);
        // The chooser lists the apps that accept a plain-text send, so the user picks a target for
        // each share.
        context.startActivity(Intent.createChooser(sharingIntent, "Share to your friends"));
    }
}
