/*
 * Samples GPS fixes while the keyguard is locked and turns them into small integer motion codes.
 * startUpdates requests a fix every second, but only when setEnabled allowed it, the GPS provider
 * is on and the keyguard is locked; it first clears the buffer that onLocationChanged fills.
 * classifyMotion combines the last known fix with the buffered fixes. hasTimedOut and isRestartDue
 * measure time since the last successful request so a caller can decide when to stop or restart,
 * and stopUpdates removes the request at most once per request.
 */
package com.qihoo.activityrecog;

import android.app.KeyguardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.norbelix.mobile.lbs.location.CoordConverter;

import java.util.ArrayList;
import java.util.List;

class GpsTracker implements LocationListener {
    private Context context;
    private LocationManager locationManager;

    /**
     * Must be true before startUpdates will request fixes.
     */
    private boolean enabled = false;
    // 上一次调用 requestLocationUpdates 的时间
    private long lastRequestTime = 0;
    /**
     * Compared with lastRequestTime so that stopUpdates removes updates only after a newer
     * request.
     */
    private long lastStopTime = 0;

    /**
     * Fixes since the last successful startUpdates; cleared on each new request.
     */
    private List<Location> locations = new ArrayList<>();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * True once more than timeout ms have passed since the last request; before any request the 0
     * stamp makes it true.
     */
    public boolean hasTimedOut(int timeout) {
        return System.currentTimeMillis() > (lastRequestTime + timeout);
    }

    GpsTracker(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Gets the last GPS fix and passes its coordinates to a converter set up with the WGS84 and
     * GCJ02 coordinate types; the returned point then replaces latitude and longitude on that
     * Location. Returns null when there is no fix, and any Throwable is swallowed, possibly
     * leaving the coordinates unchanged.
     */
    public Location getLastLocation() {
        Location location = null;
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                CoordConverter converter = new CoordConverter();
                converter.o(CoordConverter.CoordType.WGS84);
                converter.q(CoordConverter.CoordType.GCJ02);
                converter.h(new CoordConverter.LatLng(location.getLatitude(), location.getLongitude()));
                CoordConverter.LatLng latLng = converter.g();
                location.setLatitude(latLng.a);
                location.setLongitude(latLng.b);
            }

        } catch (Throwable t) {
        }
        return location;
    }

    /**
     * Returns 5 when the last fix is over 20 s old and the last request was 6 to 20 s ago, and 0
     * for any other stale case. A fresh fix faster than 8 m/s with accuracy under 30 m gives 1,
     * and any other fresh fix gives 2. With 3 or more buffered fixes and a request under 20 s old,
     * the buffer overrides that: a bearing jump over 45 degrees returns 2, and otherwise an
     * average speed above 4 returns 1.
     */
    public int classifyMotion() {
        long currentTime = System.currentTimeMillis();
        Location location = getLastLocation();
        long locationTime = 0;
        float speed = 0;
        if (location != null) {
            locationTime = location.getTime();
            speed = location.getSpeed();
        }

        int gpsState;
        if (currentTime > locationTime + 20000) { // 20 秒
            if (currentTime > lastRequestTime + 6000 && currentTime < lastRequestTime + 20000) {
                gpsState = 5;
            } else {
                gpsState = 0;
            }
        } else if (speed > 8 && location.getAccuracy() < 30) {
            gpsState = 1;
        } else {
            gpsState = 2;
        }

        if (locations.size() >= 3) {
            if (currentTime > lastRequestTime && currentTime < lastRequestTime + 20000) {
                float totalSpeed = 0;
                for (int i = 0; i < locations.size(); i++) {
                    Location l = locations.get(i);
                    totalSpeed += l.getSpeed();
                    if (i == locations.size() - 1) {
                        continue;
                    }
                    Location nextLocation = locations.get(i + 1);
                    // The bearing difference wraps around north, e.g. 350 and 10 give 340, which
                    // becomes 20.
                    float degreeDelta = Math.abs(nextLocation.getBearing() - l.getBearing());
                    if (degreeDelta > 180) {
                        degreeDelta = 360 - degreeDelta;
                    }
                    // a sharp change of direction between two fixes
                    if (degreeDelta > 45) {
                        return 2;
                    }
                }
                // Fixes that report no speed count as 0, which lowers the average.
                float avgSpeed = totalSpeed / locations.size();
                if (avgSpeed > 4) {
                    return 1;
                }
            }
        }
        return gpsState;
    }

    /**
     * True once 15 s have passed since the last successful request.
     */
    public boolean isRestartDue() {
        return System.currentTimeMillis() > (lastRequestTime + 15000);
    }

    public void stopUpdates() {
        try {
            // Only the first stop after each request reaches removeUpdates.
            if (lastStopTime < lastRequestTime) { // 防止重复停止
                locationManager.removeUpdates(this);
                lastStopTime = System.currentTimeMillis();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Requests fixes with a 1000 ms minimum interval and a 1 m minimum distance. If any check
     * fails or an exception is swallowed, lastRequestTime stays unchanged.
     */
    public void startUpdates() {
        try {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            boolean isKeyguardLocked = km.isKeyguardLocked();
            boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (this.enabled && enabled && isKeyguardLocked) {
                locations.clear();
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
                lastRequestTime = System.currentTimeMillis();
            }
        } catch (Throwable t) {}
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored, so the buffer holds only real fixes for classifyMotion.
        if (location != null) {
            locations.add(location);
            location.toString();
        }
    }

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
