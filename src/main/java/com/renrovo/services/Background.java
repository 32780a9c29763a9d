/*
 * Runs as a foreground service that turns GPS fixes into trip statistics. While the Variabless
 * object held by UserUI reports a trip in process, each fix stores several values and then calls
 * notifyUpdate. It adds the distance moved since the last accepted point when that distance
 * exceeds the fix accuracy, and it stores the speed in km/h, the position and the altitude. The
 * notification is then refreshed with the distance in the unit chosen under "US". A fix with a
 * speed of exactly 0 starts a checkIfStop task that adds the seconds spent stopped. onCreate posts
 * a placeholder notification and registers for updates; onDestroy unregisters both listeners and
 * removes the notification.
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
import com.renrovo.ui.UserUI;
import com.renrovo.variables.Variabless;

public class Background  extends Service implements LocationListener,GpsStatus.Listener{

    String channelId = "chjapan-47"; // The id of the channel.
    String channelName = "ChyesSystemName"; // The user-visible name of the channel.
    NotificationManager notificationManager;
    int notificationId = 1;


    PendingIntent contentIntent;
    Variabless variabless;
    private SharedPreferences Prefshared;
   private LocationManager LocationmManager;
    /**
     * lastLat and lastLon are the point that distance was last counted from. They move only when a
     * segment is accepted, so small moves are measured from the same point until one exceeds the
     * fix accuracy.
     */
    double lastLat=0;
    Location lastLocation=new Location("last");
    double lastLon=0;
    double lat=0;
    double lon=0;

    @Override
    public void onCreate() {
        Intent i = new Intent(this, UserUI.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        contentIntent= PendingIntent.getActivity(this, 0, i, 0);

        Prefshared=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        notificationManager =(NotificationManager)getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        BackgroundNotification(false);
        LocationmManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        LocationmManager.addGpsStatusListener(this);
        // A minimum distance of 0 delivers every GPS fix at the 500 ms interval; the call needs
        // location permission and throws SecurityException without it.
        LocationmManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,500,0, this);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_STICKY;
    }
    @Override
    public IBinder onBind(Intent arg0)
    {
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
            // The shared object is fetched from UserUI on every fix. When no trip is in process,
            // the fix is dropped before the anchor, the statistics or the notification change.
            if ((variabless=UserUI.getVariabless()).isInProcess() ==false){return;}
            lat=location.getLatitude();
            lon=location.getLongitude();
            // The first fix of a trip seeds the anchor, so its distance is 0 instead of the
            // distance from latitude 0, longitude 0.
            if (variabless.isFirstTime()) {
                lastLat = lat;
                lastLon = lon;
                variabless.setFirstTime(false);
            }

            lastLocation.setLatitude(lastLat);
            lastLocation.setLongitude(lastLon);
            double distance = lastLocation.distanceTo(location);
            double accuracy = location.getAccuracy();
            // A segment counts only when it is longer than the fix's accuracy radius, both in
            // metres. Example: an anchor 12 m away with accuracy 15 m is ignored and the anchor
            // stays; a later fix 20 m away with accuracy 8 m adds 20 and becomes the anchor.
            if (accuracy < distance) {
                variabless.addDistance(distance);
                lastLat = lat;
                lastLon = lon;
            }
            //speed part calculation
            if (location.hasSpeed()) {
                try{

                // getSpeed is in metres per second; times 3.6 gives km/h, so 10 m/s is stored as
                // 36.
                variabless.setCurSpeed(location.getSpeed() * 3.6);
                if (location.getSpeed()==0){new checkIfStop().execute();}
            }catch (Exception e){e.printStackTrace();return;}}

        } catch (Exception e) {
            // Any exception in the block above ends this fix without updating position, altitude
            // or the notification.
            e.printStackTrace();
            return;
        }
        try{
            try{
                // Position is stored only for fixes that carry a speed.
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
     * Polls the stored speed once a second and counts the whole seconds it stays 0. The count is
     * passed to addStoppedTime on the main thread. The returned strings are not read.
     */
    class checkIfStop extends AsyncTask<Void, Integer, String> {
        int stoppedSeconds = 0;

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread and stops once a later fix stores a non-zero speed. Example:
            // if the speed changes 3.5 s after start, the checks at 0, 1, 2 and 3 s see 0, so 4 is
            // counted.
            while (variabless.getCurSpeed() == 0) {
                try {
                    Thread.sleep(1000);
                    stoppedSeconds++;
                } catch (InterruptedException e) {
                    return ("yoyo");
                }
            }
            return ("hahahaha");
        }

        @Override
        protected void onPostExecute(String result) {
            variabless.addStoppedTime(stoppedSeconds);
        }

    }




    /**
     * hasFix true means a fix has arrived: the distance is shown in miles or kilometres according
     * to "US". False shows '-' placeholders. Any exception is dropped, so a notification failure
     * never ends tracking.
     */
    public void BackgroundNotification(boolean hasFix){
        try{
        // Channels exist from Android 8; creating the same id again on each call keeps a single
        // channel.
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

        // Using the same id on every call makes each refresh replace the shown notification
        // instead of adding one.
        startForeground(R.string.Noti_ID, notification);}catch(Exception e){}
    }
}
