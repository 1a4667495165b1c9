package com.telnonex.smartbed.flan.dao;

/**
 * Entity mapped to table "TEMP_FIT_ACTIVITIES": one fitness activity, kept until it is sent on.
 */
public class TempFitActivities {

    private Long id;
    private int steps;
    private long timeGmtSecs;
    private long durationSecs;
    private double distMeters;
    private double speedMetersPerSecs;
    private double altitude;
    private double longitude;
    private double latitude;
    private double accuracy;
    private double caloriesKilo;
    private int activeTimeSecs;

    public TempFitActivities() {
    }

    public TempFitActivities(Long id, int steps, long timeGmtSecs, long durationSecs, double distMeters, double speedMetersPerSecs, double altitude, double longitude, double latitude, double accuracy, double caloriesKilo, int activeTimeSecs) {
        this.id = id;
        this.steps = steps;
        this.timeGmtSecs = timeGmtSecs;
        this.durationSecs = durationSecs;
        this.distMeters = distMeters;
        this.speedMetersPerSecs = speedMetersPerSecs;
        this.altitude = altitude;
        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracy = accuracy;
        this.caloriesKilo = caloriesKilo;
        this.activeTimeSecs = activeTimeSecs;
    }

    public Long getId() {
        return id;
    }

    public int getSteps() {
        return steps;
    }

    public long getTimeGmtSecs() {
        return timeGmtSecs;
    }

    public long getDurationSecs() {
        return durationSecs;
    }

    public double getDistMeters() {
        return distMeters;
    }

    public double getSpeedMetersPerSecs() {
        return speedMetersPerSecs;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public double getCaloriesKilo() {
        return caloriesKilo;
    }

    public int getActiveTimeSecs() {
        return activeTimeSecs;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setTimeGmtSecs(long timeGmtSecs) {
        this.timeGmtSecs = timeGmtSecs;
    }

    public void setDurationSecs(long durationSecs) {
        this.durationSecs = durationSecs;
    }

    public void setDistMeters(double distMeters) {
        this.distMeters = distMeters;
    }

    public void setSpeedMetersPerSecs(double speedMetersPerSecs) {
        this.speedMetersPerSecs = speedMetersPerSecs;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setCaloriesKilo(double caloriesKilo) {
        this.caloriesKilo = caloriesKilo;
    }

    public void setActiveTimeSecs(int activeTimeSecs) {
        this.activeTimeSecs = activeTimeSecs;
    }
}
