package com.bralefen.detail.refactor.livefeature.arredpacket;

import android.content.Context;
import android.os.Bundle;

import com.bralefen.location.Map360;
import com.bralefen.thread.ThreadHelper;
import com.norbelix.mobile.lbs.location.QHLocation;

/**
 * The AR red packet's locating: each fix of {@link Map360} is measured against the packet's
 * area (its centre and radius in metres) and the listener hears the distance to the area's edge,
 * below 0 inside it, above 0 outside.
 */
public class HightAccuracyMap360 implements Map360.Map360LocationListener {

    public interface ILocationCityChangedListener {
        void onDistanceChanged(double distance);
    }

    private final Map360 map;
    private ILocationCityChangedListener listener;
    private double targetLat;
    private double targetLng;
    private long targetRadius;
    private boolean hasTarget;
    private boolean locating;
    private double currentLat;
    private double currentLng;

    public HightAccuracyMap360(Context context) {
        map = new Map360(context);
        map.setLocationListener(this);
    }

    public void setCityChangedListener(ILocationCityChangedListener listener) {
        this.listener = listener;
    }

    public void setTarget(double lat, double lng, long radius) {
        targetLat = lat;
        targetLng = lng;
        targetRadius = radius;
        hasTarget = true;
    }

    public void startLocating() {
        locating = true;
        map.startLocation();
    }

    public void stopLocating() {
        locating = false;
        map.stopLocation();
    }

    public String getCurrentLatitudeText() {
        return String.valueOf(currentLat);
    }

    public String getCurrentLongitudeText() {
        return String.valueOf(currentLng);
    }

    /** The distance in metres from (lat, lng) to the target area's edge. */
    double distanceTo(double lat, double lng) {
        float[] result = new float[1];
        android.location.Location.distanceBetween(lat, lng, targetLat, targetLng, result);
        return result[0] - targetRadius;
    }

    @Override
    public void onLocationChanged(QHLocation location) {
        if (location == null || !locating || !hasTarget) {
            return;
        }
        currentLat = location.getLatitude();
        currentLng = location.getLongitude();
        final double distance = distanceTo(currentLat, currentLng);
        // Fixes arrive on an IO worker; the room hears them on the main thread.
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null && locating) {
                    listener.onDistanceChanged(distance);
                }
            }
        });
    }

    @Override
    public void onLocationError(int errorCode) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
