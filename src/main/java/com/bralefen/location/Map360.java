/*
 * Wraps a QHLocationManager client. startLocation checks both location permissions, builds the
 * manager and option on first use and registers the inner listener on the main looper. Each result
 * reaches LocationListenerImpl, which hands it to JobWorker.submit_IO, saves coordinates and
 * address through the static Location store, then posts stopLocation through ThreadHelper, so a
 * fix with an address ends the session. Null fixes and errors take the requestLocationUpdates
 * retry path, and each fix or error is forwarded to the optional Map360LocationListener.
 */
package com.bralefen.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.utils.JobWorker;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.location.QHLocationClientOption;
import com.norbelix.mobile.lbs.location.QHLocationManager;

import java.util.List;

import selnetor.com.permission.checker.StandardChecker;

public class Map360 {
    Map360LocationListener locationListener;
    private Context context;
    private QHLocationManager locationManager;
    private QHLocationClientOption locationOption;
    /**
     * Holds this instance through its map field; the same listener object is passed on every
     * registration.
     */
    private IQHLocationListener qhListener = new LocationListenerImpl(this);

    public Map360(Context context) {
        this.context = context;
    }

    public void setLocationListener(Map360LocationListener listener) {
        this.locationListener = listener;
    }

    static {
        // Runs once when the class is first loaded, before any instance exists.
        QHLocationManager.i(true);
    }

    /**
     * Set by the first registration through requestLocationUpdates and never cleared in this
     * class, so that method registers at most once per instance.
     */
    boolean locationRequested = false;

    private synchronized void requestLocationUpdates() {
        // Does nothing after stopLocation, because the manager is then null.
        if (locationManager != null && locationOption != null && !locationRequested) {
            locationManager.t(locationOption, qhListener, Looper.getMainLooper());
            locationRequested = true;
        }
    }

    public static boolean isLocationPermissionGranted() {
        Context context = AppEnvLite.getContext();
        List<String> permissionList = new java.util.ArrayList<>();
        for (String p : new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}) {
            if (!new StandardChecker().check(context, p)) permissionList.add(p);
        }
        // True only when both fine and coarse location pass the checker; the list is never null
        // here.
        if (permissionList == null || permissionList.size() == 0) {
            return true;
        }
        return false;
    }

    public void startLocation() {
        if (!isLocationPermissionGranted()) {
            return;
        }
        // Manager and option are built only when no manager exists, which is also the case after
        // stopLocation, so a restart gets a fresh pair.
        if (locationManager == null) {
            // 创建定位对象
            locationManager
                    = QHLocationManager
                    .r(context);
            locationOption = new QHLocationClientOption();
            locationOption.u(true);
            locationOption.t(-1L);
            locationOption.w(true);
        }
        // Registers directly without setting locationRequested, so one later retry through
        // requestLocationUpdates is still allowed.
        locationManager.t(locationOption, qhListener, Looper.getMainLooper());
    }

    public synchronized void stopLocation() {
        if (locationManager != null) {
            locationManager.g();
            locationManager = null;
        }
    }

    public interface ILocationCityChangedListener {
    }

    public interface Map360LocationListener {
        void onLocationError(int errorCode);

        void onLocationChanged(QHLocation location);

        void onStatusChanged(String provider, int status, Bundle extras);
    }

    private static class LocationListenerImpl implements IQHLocationListener {
        final Map360 map;

        LocationListenerImpl(Map360 map) {
            this.map = map;
        }

        /**
         * A fix whose address is null saves nothing and triggers neither stop nor retry, but the
         * listener is still told.
         */
        private void processLocation(QHLocation location) {
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                LocAddress address = location.getAddress();

                if (address != null) {
                    Location.setLongitude(longitude);
                    Location.setLatitude(latitude);

                    String province = address.l(); //省
                    if (TextUtils.isEmpty(province)) {
                        province = address.i();
                    }

                    String city = address.h();//市
                    String district = address.k();//行政区
                    String shortTitle = address.b();

                    String street = address.n();
                    if (street == null) street = "";
                    String number = address.f();
                    if (number == null) number = "";
                    String detail = street + number;
                    // Street and number, with null parts turned into empty strings, become loc;
                    // passing null for ip stores an empty ip.
                    Location.setAddress(province, city, district, detail, null);
                    Location.setDetail(shortTitle);

                    // Stopping is posted through ThreadHelper instead of being called inline.
                    ThreadHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            map.stopLocation();
                        }
                    });
                }
            } else {
                map.requestLocationUpdates();
            }

            // Also called for a null fix, from whichever thread runs processLocation.
            if (map.locationListener != null) {
                map.locationListener.onLocationChanged(location);
            }
        }

        @Override
        public void b(final QHLocation location) {
            // Hands every fix to JobWorker.submit_IO, so parsing and preference writes happen
            // outside this callback.
            JobWorker.submit_IO(new Runnable() {
                @Override
                public void run() {
                    processLocation(location);
                }
            });
        }

        @Override
        public void a(int errorCode) {
            // Each error goes through the retry path, which registers at most once per instance,
            // and then the code is passed on.
            map.requestLocationUpdates();

            if (map.locationListener != null) {
                map.locationListener.onLocationError(errorCode);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (map.locationListener != null) {
                map.locationListener.onStatusChanged(provider, status, extras);
            }
        }
    }
}
