package com.renrovo;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part, set in robolectric.properties: Robolectric's LocationManager refuses the
 * GpsStatus API on SDK 35 whatever the app's target, while a device keeps it for apps that target
 * 30 or lower, as this one does. Like the platform, it feeds each GpsStatus.Listener from the
 * GnssStatus that tests simulate.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {

    private final Map<GpsStatus.Listener, GnssStatus.Callback> callbacks = new HashMap<>();
    private GnssStatus lastStatus;

    @Implementation
    protected boolean addGpsStatusListener(final GpsStatus.Listener listener) {
        GnssStatus.Callback callback = new GnssStatus.Callback() {
            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                lastStatus = status;
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            }
        };
        callbacks.put(listener, callback);
        return registerGnssStatusCallback(callback, new Handler(Looper.getMainLooper()));
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        GnssStatus.Callback callback = callbacks.remove(listener);
        if (callback != null) {
            unregisterGnssStatusCallback(callback);
        }
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(lastStatus, 0);
    }
}
