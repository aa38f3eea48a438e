package com.qihoo.livecloud.sdk;

/**
 * Stand-in for the live-cloud SDK's notify entry: the app hands it the device's position before
 * publishing. Nothing is sent; the last position is kept.
 */
public class QHVCNotify {
    private static volatile double lastLongitude;
    private static volatile double lastLatitude;

    public static void notifyGpsZoneInfo(double longitude, double latitude) {
        lastLongitude = longitude;
        lastLatitude = latitude;
    }
}
