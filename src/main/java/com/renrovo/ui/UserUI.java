/*
 * Runs a GPS speed-tracking screen. It takes fixes and satellite status from the platform
 * LocationManager, shows live speed in km/h or mph, and lets the user start and pause a trip whose
 * totals live in a static Variabless object. Play and pause start and stop the Background service
 * and the chronometer, whose tick listeners write elapsed time back into that object. A
 * ServiceUpdateListener registered with Variabless redraws the totals whenever its update() is
 * invoked. Trip state is saved as JSON in shared preferences on pause and reloaded on resume.
 * Rotation re-inflates one of two layouts and re-applies the tracking, reset and fix-pending
 * flags.
 */
package com.renrovo.ui;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.renrovo.records.DataBase;
import com.renrovo.services.Background;
import com.renrovo.variables.Variabless;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class UserUI extends Activity implements LocationListener, GpsStatus.Listener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	
	/**
	 * ori is the orientation toggle button. Every view field here is looked up again after each
	 * setContentView in onConfigurationChanged.
	 */
	private Button ButtonPlay,ButtonReset,ori;
	Button dish;
	private TextView SpeedView,Altitude,TotalDistance,NumOfSat,TheStatus,TotalAverageSpeed,SpeedMaximum;
	private LocationManager LocationmManager;
	private Chronometer  TotalTimeCovered;
	/**
	 * tracking and resetVisible mirror the play and reset button states so they can be
	 * re-applied after a rotation. exitArmed arms the second back press.
	 */
	boolean exitArmed=false,tracking = false,resetVisible = false;
	/**
	 * Request code passed to startResolutionForResult and matched in onActivityResult.
	 */
	public static final int REQUEST_LOCATION = 1;
	private SharedPreferences Prefshared;
	Context context;
	DataBase database;
	InterstitialAd mInterstitialAd;
	RotateAnimation rotateAnimation;

	PendingResult<LocationSettingsResult> pendingResult;
	LocationRequest mLocationRequest;
	GoogleApiClient googleApiClient;
	LocationSettingsRequest.Builder locationSettingsRequest;
	/**
	 * True while waiting for an accurate fix. onResume and satellite loss set it, and
	 * onLocationChanged clears it. onConfigurationChanged reads it to decide whether the dish and
	 * pending status show.
	 */
	private boolean fixPending;

	/**
	 * Listener handed to Variabless, through the constructor or setServiceUpdate, so trip changes
	 * can redraw this screen.
	 */
	private Variabless.onGpsServiceUpdate ServiceOfGPS;
	/**
	 * Static so getVariabless can hand it out without a reference to the activity. onResume and
	 * ClearData replace the whole object.
	 */
	private static Variabless variabless;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_ui_portrait);

		try {
			// onResume runs after onCreate and may replace this instance with one restored from
			// preferences.
			variabless =  new Variabless(ServiceOfGPS);
			context = this.getApplicationContext();
		} catch (Exception e) {

		}
		
		try {
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(getString(R.string.Intertesial));
			// Starts loading early so an ad may be ready by the exit press in onBackPressed.
			requestNewInterstitial();
		} catch (Exception e) {}

		try {
			Prefshared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			ori = (Button)findViewById(R.id.orientation);
			TotalAverageSpeed = (TextView)findViewById(R.id.averageSpeed);
			TotalDistance = (TextView)findViewById(R.id.distance);
			TotalTimeCovered = (Chronometer)findViewById(R.id.time);
			SpeedView = (TextView)findViewById(R.id.currentSpeed);
			Altitude = (TextView)findViewById(R.id.altitude);
			ButtonPlay = (Button)findViewById(R.id.playButton);
			// Play and reset start hidden. Play appears only once onLocationChanged sees a
			// location with an accuracy.
			ButtonPlay.setVisibility(View.INVISIBLE);
			ori = (Button)findViewById(R.id.orientation);
			ButtonReset = (Button)findViewById(R.id.reset);
			ButtonReset.setVisibility(View.INVISIBLE);
			dish = (Button)findViewById(R.id.dish);
		}catch (Exception e){

		}

		try {
			// Dish sweeps back and forth while waiting for a GPS fix
			rotateAnimation = new RotateAnimation
					(-80, 40, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
			// Each sweep from -80 to 40 degrees about the view centre takes 1000 ms and reverses
			// on every repeat. With 1000 repeats that is roughly 1000 s of motion, unless a fix
			// clears it earlier.
			rotateAnimation.setDuration(1000);
			rotateAnimation.setRepeatCount(1000);
			rotateAnimation.setRepeatMode(Animation.REVERSE);
			dish.startAnimation(rotateAnimation);

		}catch (Exception e){

		}

		try {
			database = new DataBase(UserUI.this);
			ori.setOnClickListener(new CreateOrientationClickListener());
		}catch (Exception e){

		}
		try {
			// onResume attaches this listener to whichever Variabless instance it ends up with.
			ServiceOfGPS = new ServiceUpdateListener();
			LocationmManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		}catch (Exception e){

		}
		try {
			NumOfSat = (TextView)findViewById(R.id.satellite);
			TheStatus = (TextView)findViewById(R.id.status);
			SpeedMaximum = (TextView)findViewById(R.id.maxSpeed);
			SpeedView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/italic.ttf"));
			TotalTimeCovered.setText("00:00:00");
		}catch (Exception e){

		}

		// Portrait tick listener for the first layout. onConfigurationChanged installs its own
		// listener after re-inflating.
		TotalTimeCovered.setOnChronometerTickListener(new ElapsedTimeTickListener());
	}

	private void requestNewInterstitial() {
		try {
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
					.build();
			mInterstitialAd.loadAd(adRequest);
		} catch (Exception e) {
		}
	}

	/**
	 * Toggles tracking on the shared state. Pausing stops the Background service and offers reset.
	 * Starting resumes the chronometer from the stored time and starts the service.
	 */
	public void StartClick(View view){
		try {
			if (variabless.isInProcess()){
				tracking = false;
				resetVisible = true;
				ButtonPlay.setBackgroundResource(R.drawable.play);
				variabless.setRunning(false);
				TheStatus.setText("");
				stopService(new Intent(getBaseContext(), Background.class));
				ButtonReset.setVisibility(View.VISIBLE);
			}else{
				ButtonPlay.setBackgroundResource(R.drawable.hold);
				variabless.setRunning(true);
				tracking = true;
				// The base is set back by the accumulated time so the display continues from it.
				// For example, a getTime of 65,000 ms makes the chronometer read 00:01:05 right
				// away.
				TotalTimeCovered.setBase(SystemClock.elapsedRealtime() - variabless.getTime());
				TotalTimeCovered.start();
				variabless.setFirstTime(true);
				startService(new Intent(getBaseContext(), Background.class));
				resetVisible = false;
				ButtonReset.setVisibility(View.INVISIBLE);

			}
		}catch (Exception e){

		}
	}


	/**
	 * Saves a text summary of the trip to DataBase under the current date and time, then resets
	 * the screen and the shared state through ClearData.
	 */
	public void ClickRefresh(View view){
		try {
			String currentDateTimeString = new SimpleDateFormat("dd-MM-yyyy  HH:mm").format(new Date());
			// The hours, minutes and seconds come from the stored milliseconds. For example,
			// 3,725,000 ms gives 3725000/3600000 = 1, 3725000/60000 % 60 = 2 and 3725000/1000 % 60
			// = 5, so "01:02:05". The other values are copied from the views, so they carry
			// whatever units are on screen.
			database.add(currentDateTimeString, getResources().getString(R.string.TheTime)+ " = "
					+String.format("%02d:%02d:%02d", variabless.getTime() / 3600000, variabless.getTime() / 60000 % 60, variabless.getTime() / 1000 % 60)+"\n"+ getResources().getString(R.string.Max) +" = "
					+SpeedMaximum.getText().toString()+ "\n"+ getResources().getString(R.string.distance)+" = "
					+TotalDistance.getText().toString()+"\n"+ getResources().getString(R.string.totalAveg)+" = "
					+TotalAverageSpeed.getText().toString());
			resetVisible = false;
			ClearData();
			stopService(new Intent(getBaseContext(), Background.class));
		}catch (Exception e){

		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			fixPending = true;

			// Preferences are reloaded only when no trip is in process, so a running trip keeps
			// its in-memory object.
			if (!variabless.isInProcess()){
				variabless  = new Gson().fromJson(Prefshared.getString("data", ""), Variabless.class);
			}
			// The value is null when the saved JSON yields no object, and a fresh instance is made
			// then.
			if (variabless == null){
				variabless =  new Variabless(ServiceOfGPS);
			}else{
				// The listener is attached again on each resume so updates reach this activity's
				// views.
				variabless.setServiceUpdate(ServiceOfGPS);
			}

			// GPS updates are requested every 500 ms with no minimum distance, and only when the
			// device lists a GPS provider.
			if (LocationmManager.getAllProviders().indexOf(LocationManager.GPS_PROVIDER) >= 0) {
				LocationmManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, this);
			}
			 if (!LocationmManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				 showGpsDisabledDialog();
			 }

			// Satellite counts and loss of fix arrive through onGpsStatusChanged.
			LocationmManager.addGpsStatusListener(this);
		}catch (Exception e){

		}

	}

	/**
	 * Both listeners are removed so no GPS callbacks arrive while paused. The state is then stored
	 * as JSON under "data", which onResume reads back. commit writes synchronously.
	 */
	protected void onPause() {
		try {
			super.onPause();
			LocationmManager.removeUpdates(this);
			LocationmManager.removeGpsStatusListener(this);
			SharedPreferences.Editor editor = Prefshared.edit();

			editor.putString("data", new Gson().toJson(variabless));

			editor.commit();

		}catch (Exception e){}
	}

	public void onDestroy() {
		try {
			super.onDestroy();
		}catch (Exception e){}

	}
	/**
	 * The help dialog cannot be cancelled, so only its OK button, through HelpDialogOkListener,
	 * dismisses it.
	 */
	public void showHelpDialg(View view) {
		try {
			LayoutInflater layoutInflater = UserUI.this.getLayoutInflater();
			AlertDialog alertDialog = new AlertDialog.Builder(UserUI.this,R.style.MyDialogTheme)
					.setView(layoutInflater.inflate(R.layout.help, null))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.ok), new HelpDialogOkListener()).create();
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		double Sped;
		SpannableString s;

		try {
			// fixPending true means a fix is still pending. A location that has an accuracy ends the
			// wait. The block runs once per wait because it clears the flag.
			if(!location.hasAccuracy()) {
				fixPending = true;
			}else {
				if(fixPending) {
					TheStatus.setText("");
					ButtonPlay.setVisibility(View.VISIBLE);
					dish.clearAnimation();
					dish.setVisibility(View.GONE);

					// Reset is offered again only for a paused trip that already shows a max
					// speed.
					if (!variabless.isInProcess() && !SpeedMaximum.getText().equals("")){
						ButtonReset.setVisibility(View.VISIBLE);
						resetVisible = true;
					}
					fixPending = false;
				}
			}
			// Android reports speed in metres per second, and a location without speed leaves the
			// display unchanged.
			if(!location.hasSpeed())
				return;
				else{
					// The "US" preference selects miles per hour. The mph value is multiplied by
					// Variabless.MILES_PER_KM after the km/h conversion.
					if(Prefshared.getBoolean("US", false)==true){
						Sped = location.getSpeed()*3.6*Variabless.MILES_PER_KM;
						s = new SpannableString(""+String.format("%.0f", Sped)+" Mph");

					}else{
						// For example, 10 m/s gives 10 * 3.6 = 36, shown as "36KM/h". Both
						// suffixes, " Mph" and "KM/h", are four characters, so the span over the
						// last four characters covers exactly the unit.
						Sped = location.getSpeed()*3.6;
						s = new SpannableString(""+String.format("%.0f", Sped)+"KM/h");

					}
					// Shrink the unit suffix
	    	       s.setSpan(new RelativeSizeSpan(0.25f),s.length()-4,s.length(), 0);
	    	       SpeedView.setText(s);


				}
		}catch (Exception e){
			
		}
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	/**
	 * Counts satellites on each status event and treats zero satellites in use as a lost fix. A
	 * stop event while GPS is switched off asks the user to enable location.
	 */
	public void onGpsStatusChanged(int event) {
		int Usedsatellites = 0;
		
		switch(event) {
		    case GpsStatus.GPS_EVENT_FIRST_FIX:
		       	break;
		          
		    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				try {
			    int TotalSatellites = 0;
		        @SuppressLint("MissingPermission")
				Iterator<GpsSatellite> satellites = LocationmManager.getGpsStatus(null).getSatellites().iterator();
			    while(satellites.hasNext()) {
		           GpsSatellite satellite = satellites.next();
		           TotalSatellites++;
		           if(satellite.usedInFix())
		        	   Usedsatellites++;
	   			}
		        // Shown as used over seen, for example "5/11" when 5 of 11 satellites are used in
		        // the fix.
		        NumOfSat.setText(String.valueOf(Usedsatellites) + "/" + String.valueOf(TotalSatellites));
				}catch (Exception e){
					// If counting fails, the method returns before the zero-satellite check.
					return;
				}
			// Fix lost: stop tracking until satellites are used again
			if(Usedsatellites == 0){
				try {
				ButtonReset.setVisibility(View.INVISIBLE);
				ButtonPlay.setBackgroundResource(R.drawable.play);
				tracking = false;
				resetVisible = false;
				variabless.setRunning(false);
				TheStatus.setText("");
				TheStatus.setText(getResources().getString(R.string.gpsfix_pending));
				fixPending = true;
				stopService(new Intent(getBaseContext(), Background.class));
				// Play stays hidden until onLocationChanged sees a fix again.
				ButtonPlay.setVisibility(View.INVISIBLE);
				// This break leaves the switch directly, skipping the one below.
				break;

				}catch (Exception e){

				}
			}
		    break;
		            
		    case GpsStatus.GPS_EVENT_STARTED:
		        break;
		            
		    case GpsStatus.GPS_EVENT_STOPPED:
		    	// If GPS stops while the provider is still enabled, nothing happens. Only a
		    	// disabled provider leads to the settings check.
		    	if(LocationmManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
		    		break;
				}else{
					showGpsDisabledDialog();
				}
		}
	}

	/**
	 * Shows no dialog itself. It starts a location-settings check whose callback may bring up the
	 * system's own enable-location dialog.
	 */
	public void showGpsDisabledDialog() {
		try {
			if (googleApiClient == null) googleApiClient = new GoogleApiClient.Builder(context)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();

			// The client is built once and reused. connect() is asynchronous, and the settings check
			// is started right after it rather than from onConnected, which is empty.
			googleApiClient.connect();

			mLocationSetting();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a high-accuracy request at 1000 ms, which is used only to describe the needed
	 * settings. Nothing here asks for locations with it.
	 */
	public void mLocationSetting(){
		try {
			mLocationRequest = LocationRequest.create();
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setInterval(1000);
			mLocationRequest.setFastestInterval(1000);

			locationSettingsRequest = new LocationSettingsRequest.Builder()
					.addLocationRequest(mLocationRequest);

			mResult();
		} catch (Exception e) {
		}
	}

	/**
	 * Posts the settings check. The answer arrives later in LocationSettingsResultCallback.
	 */
	public void mResult(){
		try {
			pendingResult = LocationServices.SettingsApi.checkLocationSettings(
					googleApiClient, locationSettingsRequest.build());

			pendingResult.setResultCallback(new LocationSettingsResultCallback());
		} catch (Exception e) {
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			final LocationSettingsStates states = LocationSettingsStates.fromIntent(data);
		} catch (Exception e) {

		}

		switch (requestCode) {

			case REQUEST_LOCATION:
				switch (resultCode) {
					case Activity.RESULT_OK:
						break;
					case Activity.RESULT_CANCELED:
						break;
				}
				break;
		}

	}
	

	
	/**
	 * Resets every trip display and replaces the shared Variabless with a new one. It does not
	 * stop the Background service; ClickRefresh does that after calling it.
	 */
	public void ClearData(){
		try {
			SpeedMaximum.setText("");
			ButtonPlay.setBackgroundResource(R.drawable.play);
			TotalAverageSpeed.setText("");
			Altitude.setText("");
			ButtonReset.setVisibility(View.INVISIBLE);
			TotalTimeCovered.stop();
			TotalTimeCovered.setText("00:00:00");
             variabless = new Variabless(ServiceOfGPS);
			TotalDistance.setText("");
		}catch (Exception e){

		}

	}
	
	class HelpDialogOkListener implements DialogInterface.OnClickListener {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {			
			dialog.dismiss();
		}
	}
	
	/**
	 * Each check overwrites the previous result. Equal sides give ORIENTATION_SQUARE, so a
	 * 1080x1920 display gives portrait and 1920x1080 gives landscape. The three comparisons cover
	 * every case, so the initial 0 is never returned.
	 */
	public int Screenori() {
		Display getOrient = getWindowManager().getDefaultDisplay();
		int orientation = 0;
		
		if(getOrient.getWidth()==getOrient.getHeight())
			orientation = Configuration.ORIENTATION_SQUARE;
		if(getOrient.getWidth() < getOrient.getHeight())
			orientation = Configuration.ORIENTATION_PORTRAIT;
		if(getOrient.getWidth() > getOrient.getHeight())
		{
		 orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
	return orientation;
	}
	
	/**
	 * Requests the opposite orientation, which also locks it there. On a square display neither
	 * branch matches and nothing changes.
	 */
	class CreateOrientationClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
		    if (Screenori()==Configuration.ORIENTATION_PORTRAIT)
		            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		    else
		    	if (Screenori()==Configuration.ORIENTATION_LANDSCAPE)
		            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	/**
	 * The same toggle, installed after the portrait layout is re-inflated.
	 */
	class PortraitOrientationClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
		    if (Screenori()==Configuration.ORIENTATION_PORTRAIT)
		            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		    else
		    	if (Screenori()==Configuration.ORIENTATION_LANDSCAPE)
		            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/**
	 * Returns whichever instance is current. onResume and ClearData replace it, so a reference
	 * kept elsewhere can go stale.
	 */
	public static Variabless getVariabless()
	{
		return variabless;
	}
	
	// Shows the elapsed time; blinks it on alternate ticks while paused
	class ElapsedTimeTickListener implements Chronometer.OnChronometerTickListener{
		
		/**
		 * Flips on each paused tick, so the time shows on one tick and is blank on the next.
		 */
		boolean Paired = true;

		@Override
		public void onChronometerTick(Chronometer chronometer) {
			try {

			long elapsedMillis;
			// While running, elapsed time comes from the chronometer base and is written back, so
			// the stored time is kept current here. While paused, the stored value is shown
			// unchanged.
			if (variabless.isInProcess()){
				elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
				variabless.setTime(elapsedMillis);
			}else{
				elapsedMillis = variabless.getTime();
			}
			
			// For example, 3,725,000 ms gives hours 1, minutes (3,725,000 - 3,600,000) / 60,000 =
			// 2 and seconds (125,000 - 120,000) / 1000 = 5, shown as "01:02:05". Hours above 99
			// simply print more digits.
			int hours = (int) (elapsedMillis / (1000 * 60 * 60));
			int minutes = (int) (elapsedMillis - (1000L*60*60*hours)) / (1000*60);
			int seconds = (int) (elapsedMillis - (1000L*60*60*hours) - (1000*60*minutes)) / 1000;

			String u = (minutes < 10) ? "0" + minutes : minutes + "";
			String t = (hours < 10) ? "0" + hours : hours + "";
			String v = (seconds < 10) ? "0" + seconds : seconds + "";

			chronometer.setText(t + ":" + u + ":" + v);
			if(variabless.isInProcess()){
				chronometer.setText(t + ":" + u + ":" + v);
			}else{
				// A Chronometer ticks about once a second, so a paused time blinks at that rate.
				if(Paired){Paired = false;chronometer.setText(t + ":" + u + ":" + v);}
				else{Paired = true;chronometer.setText("");}
			}
		}		catch (Exception e){

			}
	}
}

	/**
	 * Same computation and blinking as ElapsedTimeTickListener, installed after rotating to
	 * portrait. Unlike that listener, it does not catch exceptions.
	 */
	class PortraitTimeTickListener implements Chronometer.OnChronometerTickListener{

		boolean isPair = true;

		@Override
		public void onChronometerTick(Chronometer chronometer) {
			long elapsedMillis;
			if (variabless.isInProcess()){
				elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
				variabless.setTime(elapsedMillis);
			}else{
				elapsedMillis = variabless.getTime();
			}

			int hours = (int) (elapsedMillis / (1000 * 60 * 60));
			int minutes = (int) (elapsedMillis - (1000L*60*60*hours)) / (1000*60);
			int seconds = (int) (elapsedMillis - (1000L*60*60*hours) - (1000*60*minutes)) / 1000;

			String u = (minutes < 10) ? "0" + minutes : minutes + "";
			String t = (hours < 10) ? "0" + hours : hours + "";
			String v = (seconds < 10) ? "0" + seconds : seconds + "";

			chronometer.setText(t + ":" + u + ":" + v);
			if(variabless.isInProcess()){
				chronometer.setText(t + ":" + u + ":" + v);
			}else{
				if(isPair){isPair = false;chronometer.setText(t + ":" + u + ":" + v);}
				else{isPair = true;chronometer.setText("");}
			}
		}
	}

	/**
	 * Scales, rounds half up with Math.round and scales back. For example, round(123.456, 2) gives
	 * 12345.6 rounded to 12346, divided by 100, so 123.46. A negative places throws.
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
			// The first press only warns and arms the exit. exitArmed is never cleared, so any later
			// press stops the Background service and finishes, after showing the interstitial if
			// one has loaded.
			if (!exitArmed) {
				Toast.makeText(UserUI.this, getResources().getString(R.string.AgainToExit),
						Toast.LENGTH_LONG).show();
				exitArmed = true;
			} else {
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();

					stopService(new Intent(getBaseContext(), Background.class));
					UserUI.this.finish();
				} else {
					stopService(new Intent(getBaseContext(), Background.class));
					UserUI.this.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			UserUI.this.finish();
		}

	}

	/**
	 * Reads the "US" preference on every call, so a unit change takes effect at the next update.
	 * Altitude is always shown in metres to two places, such as "123.46m AMSL".
	 */
	class ServiceUpdateListener implements Variabless.onGpsServiceUpdate {

		@Override
		public void update() {
				if (Prefshared.getBoolean("US", false)==true)
				{
					SpeedMaximum.setText(variabless.getMaxSpeedMph());
					TotalDistance.setText(variabless.getDistanceMiles());
					TotalAverageSpeed.setText(variabless.getAverageSpeedMph());
					Altitude.setText(String.valueOf(round(variabless.getAlti(),2))
							+"m AMSL");

				}else{
					SpeedMaximum.setText(variabless.getMaxSpeedKmh());
					TotalDistance.setText(variabless.getDistanceKm());
					TotalAverageSpeed.setText(variabless.getAverageSpeedKmh());
					Altitude.setText(String.valueOf(round(variabless.getAlti(),2))
					+"m AMSL");

				}
		}




	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		try {
			super.onConfigurationChanged(newConfig);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
    	// setContentView replaces the view hierarchy, so every view field must be found again. Old
    	// references would point at discarded views.
    	setContentView(R.layout.user_ui);
    	ori = (Button)findViewById(R.id.orientation);
		Altitude = (TextView)findViewById(R.id.altitude);
    	TotalTimeCovered = (Chronometer)findViewById(R.id.time);
		SpeedView = (TextView)findViewById(R.id.currentSpeed);
		NumOfSat = (TextView)findViewById(R.id.satellite);
		SpeedMaximum = (TextView)findViewById(R.id.maxSpeed);
		TotalDistance = (TextView)findViewById(R.id.distance);
		ButtonReset = (Button)findViewById(R.id.reset);
		TotalAverageSpeed = (TextView)findViewById(R.id.averageSpeed);
		dish = (Button)findViewById(R.id.dish);
		ButtonPlay = (Button)findViewById(R.id.playButton);
		TheStatus = (TextView)findViewById(R.id.status);
		SpeedView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/italic.ttf"));
		   TotalTimeCovered.setOnChronometerTickListener(new LandscapeTimeTickListener());
		   // Restarting from the stored time keeps the clock continuous across rotation. While
		   // paused, the tick listener shows the stored value anyway.
		   TotalTimeCovered.setBase(SystemClock.elapsedRealtime() - variabless.getTime());
	       TotalTimeCovered.start();

		ButtonReset = (Button)findViewById(R.id.reset);
		// resetVisible and tracking carry the button states across the re-inflation.
		if (resetVisible){
			ButtonReset.setVisibility(View.VISIBLE);
		}else{
			ButtonReset.setVisibility(View.INVISIBLE);
		}

		if (tracking){
			ButtonPlay.setBackgroundResource(R.drawable.hold);
		}else{
			ButtonPlay.setBackgroundResource(R.drawable.play);
		}
        if (Prefshared.getBoolean("US", false)==true)
        {
        	SpeedMaximum.setText(variabless.getMaxSpeedMph());
        	TotalDistance.setText(variabless.getDistanceMiles());
        	TotalAverageSpeed.setText(variabless.getAverageSpeedMph());
			Altitude.setText(String.valueOf(round(variabless.getAlti(),2))+"m AMSL");

		}else{
			SpeedMaximum.setText(variabless.getMaxSpeedKmh());
			TotalDistance.setText(variabless.getDistanceKm());
			TotalAverageSpeed.setText(variabless.getAverageSpeedKmh());
			Altitude.setText(String.valueOf(round(variabless.getAlti(),2))+"m AMSL");
		}
		// fixPending restores the waiting view: dish shown, play hidden and the pending status
		// text.
		if (fixPending) {
			dish.setVisibility(View.VISIBLE);
			ButtonPlay.setVisibility(View.INVISIBLE);
			TheStatus.setText(R.string.gpsfix_pending);
		} else{
			dish.setVisibility(View.GONE);
			TheStatus.setText("");
		}
		
		// The landscape toggle listener replaces the one bound to the discarded button.
		ori.setOnClickListener(new LandscapeOrientationClickListener());
	}
    else {
    	// Mirrors the landscape branch with the portrait layout and the portrait listeners.
    	setContentView(R.layout.user_ui_portrait);

		Altitude = (TextView)findViewById(R.id.altitude);
		TotalAverageSpeed = (TextView)findViewById(R.id.averageSpeed);
		ori = (Button)findViewById(R.id.orientation);
		SpeedView = (TextView)findViewById(R.id.currentSpeed);
		NumOfSat = (TextView)findViewById(R.id.satellite);
		TheStatus = (TextView)findViewById(R.id.status);
		TotalTimeCovered = (Chronometer)findViewById(R.id.time);
		SpeedMaximum = (TextView)findViewById(R.id.maxSpeed);
		ButtonPlay = (Button)findViewById(R.id.playButton);
		TotalDistance = (TextView)findViewById(R.id.distance);
		dish = (Button)findViewById(R.id.dish);
		ButtonReset = (Button)findViewById(R.id.reset);
		SpeedView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/italic.ttf"));
		   TotalTimeCovered.setOnChronometerTickListener(new PortraitTimeTickListener());
		   TotalTimeCovered.setBase(SystemClock.elapsedRealtime() - variabless.getTime());
	       TotalTimeCovered.start();

		ButtonReset = (Button)findViewById(R.id.reset);
		if (resetVisible){
			ButtonReset.setVisibility(View.VISIBLE);
		}else{
			ButtonReset.setVisibility(View.INVISIBLE);
		}

		if (tracking){
			ButtonPlay.setBackgroundResource(R.drawable.hold);
		}else{
			ButtonPlay.setBackgroundResource(R.drawable.play);
		}

        if (Prefshared.getBoolean("US", false)==true)
        {
        	SpeedMaximum.setText(variabless.getMaxSpeedMph());
        	TotalDistance.setText(variabless.getDistanceMiles());
        	TotalAverageSpeed.setText(variabless.getAverageSpeedMph());
        	Altitude.setText(String.valueOf(round(variabless.getAlti(),2)) + "m AMSL");

		}else{
			SpeedMaximum.setText(variabless.getMaxSpeedKmh());
			TotalDistance.setText(variabless.getDistanceKm());
			TotalAverageSpeed.setText(variabless.getAverageSpeedKmh());
			Altitude.setText(String.valueOf(round(variabless.getAlti(),2))+"m AMSL");
		}

		if (fixPending) {
			dish.setVisibility(View.VISIBLE);
			ButtonPlay.setVisibility(View.INVISIBLE);
			TheStatus.setText(R.string.gpsfix_pending);
		} else{
			dish.setVisibility(View.GONE);
			TheStatus.setText("");
		}

		ori.setOnClickListener(new PortraitOrientationClickListener());
    }	
    }catch (Exception e){e.printStackTrace();}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {

	}
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	/**
	 * Handles only RESOLUTION_REQUIRED, by launching the system dialog whose answer returns to
	 * onActivityResult under REQUEST_LOCATION. Other status codes are ignored.
	 */
	class LocationSettingsResultCallback implements ResultCallback<LocationSettingsResult> {

		@Override
		public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
			final Status status = locationSettingsResult.getStatus();

			switch (status.getStatusCode()) {

				case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
					try {
						status.startResolutionForResult(UserUI.this, REQUEST_LOCATION);

					} catch (IntentSender.SendIntentException e) {}
					break;
			}
		}
	}

	/**
	 * The same orientation toggle, bound after the landscape layout is re-inflated.
	 */
	class LandscapeOrientationClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
		    if (Screenori()==Configuration.ORIENTATION_PORTRAIT)
		            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		    else
		    	if (Screenori()==Configuration.ORIENTATION_LANDSCAPE)
		            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
    }
	
	/**
	 * Same computation and blinking as PortraitTimeTickListener, installed after rotating to
	 * landscape.
	 */
	class LandscapeTimeTickListener implements Chronometer.OnChronometerTickListener{
		
		boolean isPair = true;

		@Override
		public void onChronometerTick(Chronometer chronometer) {
			long elapsedMillis;
			if (variabless.isInProcess()){
				elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
				variabless.setTime(elapsedMillis);
			}else{
				elapsedMillis = variabless.getTime();
			}
			
			int hours = (int) (elapsedMillis / (1000 * 60 * 60));
			int minutes = (int) (elapsedMillis - (1000L*60*60*hours)) / (1000*60);
			int seconds = (int) (elapsedMillis - (1000L*60*60*hours) - (1000*60*minutes)) / 1000;

			String u = (minutes < 10) ? "0" + minutes : minutes + "";
			String t = (hours < 10) ? "0" + hours : hours + "";
			String v = (seconds < 10) ? "0" + seconds : seconds + "";

			chronometer.setText(t + ":" + u + ":" + v);
			if(variabless.isInProcess()){
				chronometer.setText(t + ":" + u + ":" + v);
			}else{
				if(isPair){isPair = false;chronometer.setText(t + ":" + u + ":" + v);}
				else{isPair = true;chronometer.setText("");}
			}
		}
	}

}
