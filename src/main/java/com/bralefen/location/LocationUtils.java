package com.bralefen.location;

import android.content.Context;

/** The user's last known position, as {@link Location} keeps it. */
public class LocationUtils {

    public static double getLongitude(Context context) {
        return Location.getLongitude();
    }

    public static double getLatitude(Context context) {
        return Location.getLatitude();
    }
}
