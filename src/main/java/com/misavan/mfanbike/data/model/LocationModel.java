/*
 * One location point; ReportObserver sends a list of these as the locations field of a report.
 */
package com.misavan.mfanbike.data.model;

/**
 * 上报的定位点
 */
public class LocationModel {
    private int course;
    /**
     * Coordinates are kept as strings, so their text format is whatever the producer writes.
     */
    private String latitude;
    private String longitude;
    private int speed;
    /**
     * Time is a string too, and nothing here fixes its format.
     */
    private String time;

    public int getCourse() {
        return course;
    }

    public void setCourse(int course) {
        this.course = course;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
