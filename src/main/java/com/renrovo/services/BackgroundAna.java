/*
 * Runs as a foreground service that records trip statistics for the UserUIana screen from GPS
 * fixes. Fixes are requested at a 500 ms interval, and each is ignored unless the Variabless from
 * UserUIana marks a trip in process. Otherwise the fix adds accepted distance, stores speed in
 * km/h, position and altitude, signals notifyUpdate and rewrites the notification with the
 * distance in miles or kilometres. A speed of exactly 0 starts a checkIfStop task that later adds
 * stopped seconds. The service uses its own notification channel id, separate from Background's.
 */
package com.renrovo.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.renrovo.R;
import com.renrovo.ui.UserUIana;
import com.renrovo.variables.Variabless;

public class BackgroundAna  extends Service  implements LocationListener,GpsStatus.Listener {

    PendingIntent contentIntent;
    Variabless variabless;
    private LocationManager LocationmManager;
    private SharedPreferences Prefshared;
    double lastLat=0;
    /**
     * lastLocation is reused for each fix and loaded with lastLat and lastLon, the point of the
     * last counted segment.
     */
    Location lastLocation=new Location("last");
    double lastLon=0;
    double lat=0;
    double lon=0;
    String channelId = "chjapan-50"; // The id of the channel.
    String channelName = "ChyesYOYOmName"; // The user-visible name of the channel.
    int notificationId = 1;
    NotificationManager notificationManager;

    @Override
    public void onCreate() {
        Intent i = new Intent(this, UserUIana.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notification's tap action opens UserUIana, reusing an existing instance and clearing
        // activities above it.
        contentIntent= PendingIntent.getActivity(this, 0, i, 0);
        notificationManager =(NotificationManager)getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Prefshared is assigned after this call. That is enough here, because the hasFix false
        // branch never reads it.
        BackgroundNotification(false);
        Prefshared=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        LocationmManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        LocationmManager.addGpsStatusListener(this);
        LocationmManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,500, 0, this);

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY has the system restart the service after it is killed; the intent argument
        // is not read.
        return START_STICKY;
    }
    @Override
    public IBinder onBind(Intent arg0)
    {
        // Returning null means the service can only be started, not bound.
        return null;
    }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {}

    //Location listener methods
    public void onProviderDisabled(String provider){}

    public void onProviderEnabled(String provider){}

    public void onGpsStatusChanged(int event){}
    public void onLocationChanged(Location location){
        try {
            // The Variabless is looked up again on every fix; outside a trip nothing changes, not
            // even the anchor point.
            if ((variabless=UserUIana.getVariabless()).isInProcess() ==false){return;}
            lat=location.getLatitude();
            lon=location.getLongitude();
            // Seeding the anchor on a trip's first fix makes its distance 0 rather than a distance
            // measured from 0,0.
            if (variabless.isFirstTime()) {
                lastLat = lat;
                lastLon = lon;
                variabless.setFirstTime(false);
            }

            lastLocation.setLatitude(lastLat);
            lastLocation.setLongitude(lastLon);
            double distance = lastLocation.distanceTo(location);
            double accuracy = location.getAccuracy();
            // Fixes closer to the anchor than their own accuracy are treated as noise. Example: 30
            // m moved with 10 m accuracy adds 30 and moves the anchor; 5 m with 10 m accuracy adds
            // nothing and keeps the anchor.
            if (accuracy < distance) {
                variabless.addDistance(distance);
                lastLat = lat;
                lastLon = lon;
            }
            //speed part calculation
            if (location.hasSpeed()) {
                try{

                    // Speed arrives in m/s; multiplying by 3.6 converts it, so 5 m/s becomes 18
                    // km/h.
                    variabless.setCurSpeed(location.getSpeed() * 3.6);
                    // Only an exact 0 starts a stop count; a slow non-zero speed does not.
                    if (location.getSpeed()==0){new checkIfStop().execute();}
                }catch (Exception e){e.printStackTrace();return;}}

        } catch (Exception e) {
            e.printStackTrace();
            // An exception above leaves this fix without position, altitude or notification
            // updates.
            return;
        }
        try{
            try{
                if(location.hasSpeed()) {
                    variabless.setLat(location.getLatitude());
                    variabless.setLng(location.getLongitude());
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            try{
                if(location.hasAltitude()){
                    variabless.setAlti(location.getAltitude());
                }
            }catch(Exception e){e.printStackTrace();}
            // Called once per fix, after position and altitude are stored.
            variabless.notifyUpdate();

            BackgroundNotification(true);
        }catch(Exception e){e.printStackTrace();}
    }

    @Override
    public void onDestroy() {
        LocationmManager.removeUpdates(this);
        LocationmManager.removeGpsStatusListener(this);
        stopForeground(true);

    }


    /**
     * Counts seconds, one per poll, while the stored speed remains 0, then hands the total to
     * addStoppedTime on the main thread. The result strings are unused.
     */
    class checkIfStop extends AsyncTask<Void, Integer, String> {
        int stoppedSeconds = 0;

        @Override
        protected String doInBackground(Void... params) {
            // The loop re-reads the stored speed after each one-second sleep, so it ends at the
            // first check after a fix stores a non-zero speed; a stop of 2.5 s is counted as 3.
            while (variabless.getCurSpeed() == 0) {
                try {
                    Thread.sleep(1000);
                    stoppedSeconds++;
                } catch (InterruptedException e) {
                    return ("ok ok");
                }
            }
            return ("ok");
        }

        @Override
        protected void onPostExecute(String result) {

            // onPostExecute runs on the main thread after doInBackground returns.
            variabless.addStoppedTime(stoppedSeconds);
        }

    }
    /**
     * Builds the notification and enters, or stays in, the foreground with it. With hasFix false
     * both format arguments are '-'. With true the first argument is blank and the second is the
     * distance, in miles when "US" is true, else in kilometres. Exceptions are swallowed so a
     * notification error cannot stop location handling.
     */
    public void BackgroundNotification(boolean hasFix){

        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Create a notification channel
                NotificationChannel mChannel = new NotificationChannel(channelId,channelName, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(mChannel);
            }

            NotificationCompat.Builder notif = new NotificationCompat.Builder(getBaseContext(),channelId)
                    .setContentTitle(getResources().getString(R.string.InfoTrip))
                    .setSmallIcon(R.drawable.noti_icon)
                    .setContentIntent(contentIntent);
            if(hasFix==true) {
                if((Prefshared.getBoolean("US",false))==true) {
                    notif.setContentText(String.format(
                            getString(R.string.notification_up), "", variabless.getDistanceMiles()));

                }
                else {
                    notif.setContentText(String.format(
                            getString(R.string.notification_up), "", variabless.getDistanceKm()));
                }
            }
            else{
                notif.setContentText(String.format(
                        getString(R.string.notification_up), '-', '-'));
            }
            Notification notification = notif.build();

            // startForeground with the same id replaces the notification shown, so each fix
            // updates it in place.
            startForeground(R.string.Noti_ID, notification);
        }catch(Exception e){}
    }

}
