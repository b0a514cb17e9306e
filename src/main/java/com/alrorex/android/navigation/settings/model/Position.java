/*
 * Immutable value built from a platform Location. It copies the fix time, latitude and longitude
 * at construction and pairs them with the device id and battery level.
 */
package com.alrorex.android.navigation.settings.model;

import android.location.Location;

import java.util.Date;

/**
 * One location fix of the device, with the battery level in percent.
 */
public class Position {

    private final String deviceId;
    private final Date time;
    private final double latitude;
    private final double longitude;
    private final double battery;

    public Position(String deviceId, Location location, double battery) {
        this.deviceId = deviceId;
        // Location.getTime is milliseconds since the epoch. PositionSender divides it by 1000 to
        // send seconds.
        this.time = new Date(location.getTime());
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.battery = battery;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Date getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getBattery() {
        return battery;
    }
}
