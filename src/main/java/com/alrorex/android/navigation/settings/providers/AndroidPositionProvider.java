/*
 * Adapts the platform LocationManager to PositionProvider. startUpdates registers this object as
 * listener, using the source and interval held in the inherited type and requestInterval fields.
 * Each fix is passed to the inherited updateLocation.
 */
package com.alrorex.android.navigation.settings.providers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Takes fixes from the platform LocationManager, from the "provider" preference's source.
 */
public class AndroidPositionProvider extends PositionProvider implements LocationListener {

    public AndroidPositionProvider(Context context, PositionListener listener) {
        super(context, listener);
    }

    /**
     * The caller makes sure that the location permission is granted.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void startUpdates() {
        // A minimum distance of 0 lets the time interval alone throttle updates.
        locationManager.requestLocationUpdates(type, requestInterval, 0, this);
    }

    @Override
    public void stopUpdates() {
        // Removes this listener from the requests it registered.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        updateLocation(location);
    }

    /**
     * Status and provider changes are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
