package com.renrovo.variables;

/**
 * The state of one trip. A meter screen holds it and shows it; its background service adds every
 * fix to it and then asks the screen to refresh through onGpsServiceUpdate. The screens store it
 * as JSON under the "data" preference, so the listener is transient: it belongs to the screen.
 */
public class Variabless {

    public interface onGpsServiceUpdate {
        void update();
    }

    public static final double MILES_PER_KM = 0.621371;

    private transient onGpsServiceUpdate serviceUpdate;
    private boolean running;
    private boolean firstTime;
    private double distanceMetres;
    // km/h; volatile because checkIfStop polls it from its own thread
    private volatile double curSpeed;
    private double maxSpeed;
    // Elapsed trip time in ms, and the part of it spent stopped, in whole seconds
    private long time;
    private long stoppedSeconds;
    private double lat, lng, alti;

    public Variabless(onGpsServiceUpdate serviceUpdate) {
        this.serviceUpdate = serviceUpdate;
    }

    public void setServiceUpdate(onGpsServiceUpdate serviceUpdate) {
        this.serviceUpdate = serviceUpdate;
    }

    public void notifyUpdate() {
        if (serviceUpdate != null) {
            serviceUpdate.update();
        }
    }

    public boolean isInProcess() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isFirstTime() {
        return firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public void addDistance(double metres) {
        distanceMetres += metres;
    }

    public void setCurSpeed(double kmPerHour) {
        curSpeed = kmPerHour;
        if (kmPerHour > maxSpeed) {
            maxSpeed = kmPerHour;
        }
    }

    public double getCurSpeed() {
        return curSpeed;
    }

    public void addStoppedTime(int seconds) {
        stoppedSeconds += seconds;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setAlti(double alti) {
        this.alti = alti;
    }

    public double getAlti() {
        return alti;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDistanceKm() {
        return String.format("%.2f km", distanceMetres / 1000);
    }

    public String getDistanceMiles() {
        return String.format("%.2f mi", distanceMetres / 1000 * MILES_PER_KM);
    }

    public String getMaxSpeedKmh() {
        return String.format("%.1f km/h", maxSpeed);
    }

    public String getMaxSpeedMph() {
        return String.format("%.1f mph", maxSpeed * MILES_PER_KM);
    }

    public String getAverageSpeedKmh() {
        return String.format("%.1f km/h", averageSpeed());
    }

    public String getAverageSpeedMph() {
        return String.format("%.1f mph", averageSpeed() * MILES_PER_KM);
    }

    /**
     * Distance over the time spent moving (elapsed time less time stopped), in km/h; 0 before any
     * time has been spent moving.
     */
    private double averageSpeed() {
        double movingHours = (time / 1000.0 - stoppedSeconds) / 3600;
        return movingHours > 0 ? distanceMetres / 1000 / movingHours : 0;
    }
}
