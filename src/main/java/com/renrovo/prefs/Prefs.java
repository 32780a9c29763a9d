/*
 * Lets the user choose between mile and kilometre units and stores the choice as the boolean "US"
 * in the default shared preferences, which the tracking services read when they build their
 * notification. onCreate loads the layout and starts loading an interstitial ad. It then checks
 * the radio button that matches the stored value, and only after that attaches the change
 * listener, which writes each new choice at once. Save and back both close the screen. Back first
 * shows the ad if it has finished loading, and closes when the ad is dismissed.
 */
package com.renrovo.prefs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.renrovo.R;

public class Prefs extends Activity {
   RadioButton MetricKm;
    SharedPreferences PrefShared;
    /**
     * One editor is kept for the activity's life and reused by every change; each put is followed
     * by apply, which writes asynchronously.
     */
    SharedPreferences.Editor PrefEdit;
    RadioButton USMile;
    TextView PLink;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs);
        USMile=findViewById(R.id.mph);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.Intertesial));
        requestNewInterstitial();
        PrefShared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        PrefEdit = PrefShared.edit();
        RadioGroup RG=findViewById(R.id.radioG);
        MetricKm=findViewById(R.id.kmHr);
        PLink=findViewById(R.id.ppolicy);
        PLink.setOnClickListener(new PrivacyClickListener());
        Button Save=findViewById(R.id.save);
        Save.setOnClickListener(new SaveClickListener());
        try {
            // A missing key reads as false, so on first launch the kilometre button is checked. No
            // change listener is attached yet, so this setChecked writes nothing back.
            if ((PrefShared.getBoolean("US",false))==false) {
                MetricKm.setChecked(true);
            }
            else if((PrefShared.getBoolean("US",false))==true){
                USMile.setChecked(true);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        RG.setOnCheckedChangeListener(new CheckedChangeListener());
    }





    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // Without a loaded ad the screen closes at once; otherwise closing waits for
        // AdCloseListener, which runs when the ad is dismissed.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.setAdListener(new AdCloseListener());
            mInterstitialAd.show();
        } else {
            finish();
        }
    }

    class AdCloseListener extends AdListener{
        public void onAdClosed() {
            finish();

        }
    }

        class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener{
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    // The button states are read instead of checkedId; if neither button is
                    // checked, nothing is written.
                    if (USMile.isChecked()) {
                        PrefEdit.putBoolean("US", true).apply();
                    } else if(MetricKm.isChecked()) {
                        PrefEdit.putBoolean("US",false).apply();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        class SaveClickListener implements View.OnClickListener{
            public void onClick(View v) {
                // Each change is already stored by CheckedChangeListener, so Save only closes the
                // screen.
                finish();
            }
        }

        class PrivacyClickListener implements View.OnClickListener{
            public void onClick(View v) {
                try {
                    // If no installed app handles the web link, startActivity throws and the
                    // exception is only printed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy")));
                }
                catch(Exception e){
                    e.printStackTrace();
                }

            }
        }
    }
