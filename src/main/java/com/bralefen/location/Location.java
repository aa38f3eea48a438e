/*
 * Keeps the device's last known coordinates and address in static fields backed by
 * PreferenceManagerLite keys, so values outlive the process and are shared by every caller.
 * Setters write the preference and, for latitude, longitude, province, city and district, also the
 * in-memory copy; getters for those return the copy when it is set and otherwise read the
 * preference. The other getters read preferences on every call and join fields into display
 * strings. It also checks the system location mode and opens the system location settings.
 */
package com.bralefen.location;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;

public class Location {
    /**
     * Cached copies; 0 or an empty string means unset and sends the matching getter back to
     * preferences.
     */
    private static double latitude;
    private static double longitude;
    private static String province = "";
    private static String city = "";
    private static String district = "";

    public static double getLatitude() {
        // Zero counts as unset, so a stored latitude of exactly 0 is read and parsed again on
        // every call.
        if (latitude != 0) {
            return latitude;
        }
        String json = PreferenceManagerLite.getString("lat");
        if (TextUtils.isEmpty(json)) {
            return 0;
        }
        // A value that fails to parse yields 0, which is cached but still counts as unset on the
        // next call.
        double result = 0;
        try {
            result = Double.valueOf(json);
        } catch (Exception e) {
        }
        latitude = result;
        return result;
    }

    public static String getFullAddress() {
        String province = PreferenceManagerLite.getString("Location_province");
        String city = PreferenceManagerLite.getString("Location_city");
        String district = PreferenceManagerLite.getString("Location_district");
        String loc = PreferenceManagerLite.getString("Location_loc");

        // If the province contains any of the five listed names it is dropped, so for stored
        // province P, city C, district D and loc L the result becomes C+D+L instead of P+C+D+L.
        if (province.contains("北京") || province.contains("深圳") || province.contains("上海") || province.contains("重庆") || province.contains("天津")) {
            province = "";
        }
        return province + city + district + loc;
    }

    public static String getCity() {
        // Only a non-empty value stays cached, so an empty preference is read again on each call.
        if (!TextUtils.isEmpty(city)) {
            return city;
        } else {
            city = PreferenceManagerLite.getString("Location_city");
        }
        return city;
    }

    public static String getDistrict() {
        if (!TextUtils.isEmpty(district)) {
            return district;
        } else {
            district = PreferenceManagerLite.getString("Location_district");
        }
        return district;
    }

    public static String getIp() {
        return PreferenceManagerLite.getString("Location_ip");
    }

    /** The last location stored (the "Location_loc" that setAddress keeps). */
    public static String getLastLocation() {
        return getLoc();
    }

    public static String getLoc() {
        return PreferenceManagerLite.getString("Location_loc");
    }

    public static String getCityOrProvince() {
        // Reads preferences directly, bypassing the cache, and falls back to the province when the
        // city is empty.
        String city = PreferenceManagerLite.getString("Location_city");
        if (TextUtils.isEmpty(city)) {
            city = PreferenceManagerLite.getString("Location_province");
        }
        return city;
    }

    public static String getProvince() {
        if (!TextUtils.isEmpty(province)) {
            return province;
        } else {
            province = PreferenceManagerLite.getString("Location_province");
        }
        return province;
    }

    public static double getLongitude() {
        if (longitude != 0) {
            return longitude;
        }
        String json = PreferenceManagerLite.getString("lng");
        if (TextUtils.isEmpty(json)) {
            return 0;
        }
        double result = 0;
        try {
            result = Double.valueOf(json);
        } catch (Exception e) {
        }
        longitude = result;
        return result;
    }

    public static String getProvinceCity() {
        String province = PreferenceManagerLite.getString("Location_province");
        String city = PreferenceManagerLite.getString("Location_city");
        // Same five-name rule as getFullAddress; for those provinces only the city is returned.
        if (province.contains("北京") || province.contains("深圳") || province.contains("上海") || province.contains("重庆") || province.contains("天津")) {
            province = "";
        }
        return province + city;
    }

    public static void openLocationSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        // NEW_TASK lets the activity start from a non-Activity context such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no activity handles the location-source screen, the same intent retries with the
            // general settings screen; a failure there is ignored.
            intent.setAction(android.provider.Settings.ACTION_SETTINGS);
            try {
                context.startActivity(intent);
            } catch (Exception e2) {
            }
        }
    }

    public static boolean isLocationEnabled() {
        try {
            // Enabled means any mode other than LOCATION_MODE_OFF; a missing setting is reported
            // as disabled.
            boolean locationEnabled = Settings.Secure.getInt(AppEnvLite.getContext().getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            return locationEnabled;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setLatitude(double latitude) {
        // Stores the decimal string form, which getLatitude parses back with Double.valueOf.
        PreferenceManagerLite.setString("lat", String.valueOf(latitude));
        Location.latitude = latitude;
    }

    public static void setDetail(String detail) {
        PreferenceManagerLite.setString("Location_detail", detail);
    }

    /**
     * Null or empty arguments are stored as empty strings. Province, city and district update both
     * cache and preferences; loc and ip go to preferences only, and their getters always read
     * preferences.
     */
    public static void setAddress(String province, String city, String district, String loc, String ip) {
        if (TextUtils.isEmpty(province)) {
            Location.province = "";
            PreferenceManagerLite.setString("Location_province", "");
        } else {
            Location.province = province;
            PreferenceManagerLite.setString("Location_province", province);
        }
        if (TextUtils.isEmpty(city)) {
            Location.city = "";
            PreferenceManagerLite.setString("Location_city", "");
        } else {
            Location.city = city;
            PreferenceManagerLite.setString("Location_city", city);
        }

        if (TextUtils.isEmpty(district)) {
            Location.district = "";
            PreferenceManagerLite.setString("Location_district", "");
        } else {
            Location.district = district;
            PreferenceManagerLite.setString("Location_district", district);
        }

        if (TextUtils.isEmpty(loc)) {
            PreferenceManagerLite.setString("Location_loc", "");
        } else {
            PreferenceManagerLite.setString("Location_loc", loc);
        }
        if (TextUtils.isEmpty(ip)) {
            PreferenceManagerLite.setString("Location_ip", "");
        } else {
            PreferenceManagerLite.setString("Location_ip", ip);
        }
    }

    public static void setLongitude(double longitude) {
        PreferenceManagerLite.setString("lng", String.valueOf(longitude));
        Location.longitude = longitude;
    }
}
