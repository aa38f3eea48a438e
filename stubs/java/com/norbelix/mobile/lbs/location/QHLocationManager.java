package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the location SDK's client (the SDK is not served by any registry), under the SDK's
 * short names. Positioning goes through Android's {@link LocationManager}: {@link #t} asks the
 * network provider (and GPS when the option allows it) for fixes on the given looper, adds the
 * address from Android's {@link Geocoder} when the option asks for one and a geocoder exists, and
 * hands each fix to the listener; {@link #g} stops. No positioning server of the SDK is called.
 */
public class QHLocationManager {
    public static final int ERROR_DISABLED = 1;
    public static final int ERROR_NO_PROVIDER = 2;
    public static final int ERROR_NO_PERMISSION = 3;

    private static volatile boolean sEnabled;
    private static QHLocationManager sInstance;

    private final Context context;
    private final List<LocationListener> active = new ArrayList<>();

    private QHLocationManager(Context context) {
        this.context = context;
    }

    /** Whether positioning may run at all; while it is off every request answers ERROR_DISABLED. */
    public static void i(boolean enabled) {
        sEnabled = enabled;
    }

    /** The client of this application. */
    public static synchronized QHLocationManager r(Context context) {
        if (sInstance == null) {
            sInstance = new QHLocationManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** Requests fixes with these settings; the listener is called on the looper. */
    public void t(final QHLocationClientOption option, final IQHLocationListener listener, Looper looper) {
        if (!sEnabled) {
            listener.a(ERROR_DISABLED);
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        if (lm != null) {
            if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) providers.add(LocationManager.NETWORK_PROVIDER);
            if (option.useGps && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) providers.add(LocationManager.GPS_PROVIDER);
        }
        if (providers.isEmpty()) {
            listener.a(ERROR_NO_PROVIDER);
            return;
        }
        LocationListener l = new LocationListener() {
            @Override
            public void onLocationChanged(Location fix) {
                if (option.intervalMs <= 0) {
                    g();
                }
                listener.b(new QHLocation(fix, option.needAddress ? geocode(fix) : null));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String p : providers) {
                lm.requestLocationUpdates(p, Math.max(option.intervalMs, 0L), 0f, l, looper);
            }
            synchronized (active) {
                active.add(l);
            }
        } catch (SecurityException e) {
            lm.removeUpdates(l);
            listener.a(ERROR_NO_PERMISSION);
        }
    }

    /** Stops every request of this client. */
    public void g() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        synchronized (active) {
            for (LocationListener l : active) {
                if (lm != null) lm.removeUpdates(l);
            }
            active.clear();
        }
    }

    private LocAddress geocode(Location fix) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : LocAddress.from(found.get(0));
        } catch (Exception e) {
            return null;
        }
    }
}
