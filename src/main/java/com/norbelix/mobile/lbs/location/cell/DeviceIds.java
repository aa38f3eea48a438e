/*
 * Gathers device identifiers and caches them in static fields: the IMEI from TelephonyManager, the
 * Android ID, a serial property read by reflection, and an OAID obtained by binding a service in
 * this app's own package. getDeviceId hashes IMEI, Android ID and serial together with the MD5 hex
 * helper. getVerifyId stores that hash in default shared preferences so later calls reuse it. The
 * disabled flag makes the IMEI, Android ID and serial lookups return empty strings.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceIds {
    /**
     * Caches the IMEI. Once it is non-empty, getImei returns it without querying TelephonyManager
     * again.
     */
    private static String token = "";
    private static String verifyId = "";
    private static String oaid = "";
    private static String deviceToken = "";
    private static boolean oaidLoaded = false;
    /**
     * Becomes false when the bound service reports no support, after which getOaid returns "" at
     * once for the rest of the process.
     */
    private static boolean oaidSupported = true;
    public static boolean disabled = false;

    public static String getAndroidId(Context context) {
        if (context == null || disabled) return "";
        try {
            // Reads ANDROID_ID through Settings.System with the Secure key name. Any failure
            // yields "".
            return Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getMd5(String val) {
        // Each digest byte becomes two lowercase hex digits, so the result is 32 characters. For
        // example, byte -1 becomes 255, giving "ff", and byte 10 gives "0a". A null input throws
        // inside the try and yields null.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(val.getBytes());
            byte[] m = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : m) {
                int v = b;
                if (v < 0) {
                    v += 256;
                }
                if (v < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static String getSerialNo() {
        String serial = null;
        try {
            if (!disabled) {
                // Calls the hidden SystemProperties.get(key, default) with default "". Reflection
                // failures or the disabled flag give "".
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", new Class[]{String.class,
                        String.class});
                if (get != null) {
                    serial = (String) get.invoke(c, new Object[]{"ro.serialno",
                            ""});
                }
            }
        } catch (Exception e) {
            serial = null;
        }
        return (serial == null) ? "" : serial;
    }

    public static String getImeiMd5(Context context) {
        if (context == null) return "";
        final String imei = getImei(context);
        // If getImei returns null, getMd5 also returns null.
        return getMd5(imei);
    }

    public static String getDeviceId(Context context) {
        if (context == null) return "";
        final String imei = getImei(context);
        final String androidId = getAndroidId(context);
        final String serial = getSerialNo();
        // A null IMEI turns into the text "null" inside this concatenation, so the hash still has
        // input.
        final String id = getMd5(imei + androidId + serial);
        return id;
    }

    public static String getImei(Context context) {
        if (!TextUtils.isEmpty(token)) {
            return token;
        }
        if (context == null) return "";
        if (disabled) return "";
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) return "";

        try {
            // Stores whatever getDeviceId returns, including null. Exceptions, such as a missing
            // permission, return "" and leave the cache empty.
            token = tm.getDeviceId();
        } catch (Exception e) {
            return "";
        }
        return token;
    }

    public static String getOaid(Context context) {
        if (oaid != null && oaid.length() > 0) {
            return oaid;
        }

        if (context == null) return "";
        if (!oaidSupported) return "";
        final String packageName = context.getPackageName();
        // The one-element array lets the binder callback hand the value back to this thread. The
        // latch lets the caller wait for that callback.
        final String[] result = new String[]{""};
        final CountDownLatch latch = new CountDownLatch(1);

        ServiceConnection conn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                IQosService oaidService = IQosService.Stub.asInterface(service);
                try {
                    if (null == oaidService) {
                        return;
                    }
                    if (!oaidService.isSupported()) {
                        oaidSupported = false;
                        return;
                    }
                    oaidSupported = true;
                    if (oaidService.isReady()) {
                        result[0] = oaidService.getOaid();
                    }
                } catch (Throwable e) {
                    // the result stays empty when the service call fails
                } finally {
                    // Counting down in finally releases the waiting caller on every path,
                    // including the early returns for a null or unsupported service.
                    latch.countDown();
                }

            }

            public void onServiceDisconnected(ComponentName name) {

            }
        };

        try {
            Intent intent = new Intent("com.qihoo360.qos.QosService");
            intent.setPackage(packageName);
            // The intent is limited to this app's own package. If binding fails, "" is returned
            // without caching, and the finally block still calls unbindService.
            if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                // Waits at most 3000 ms. On timeout, result[0] keeps its empty value.
                latch.await(3000, TimeUnit.MILLISECONDS);
            } else {
                return "";
            }
        } catch (InterruptedException e2) {
            // keep whatever was received before the interruption
        } finally {
            context.unbindService(conn);
        }

        // An empty result does not pass the cache check above, so the next call binds again.
        oaid = result[0];
        oaidLoaded = true;
        return oaid;
    }

    @SuppressLint("NewApi")
    public static String getVerifyId(Context context) {
        // Lookup order is memory first, then the "verify_Id" preference, then a freshly computed
        // getDeviceId hash that is saved.
        if (!TextUtils.isEmpty(verifyId)) return verifyId;
        if (context == null) return "";
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        final String prefsns = "verify";
        String value = prefs.getString(prefsns + "_" + "Id", "");
        if (!TextUtils.isEmpty(value)) {
            verifyId = value;
            return verifyId;
        }
        verifyId = getDeviceId(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(prefsns + "_" + "Id", verifyId);
        // apply writes asynchronously, so the in-memory verifyId is already set when this returns.
        edit.apply();
        return verifyId;
    }

    public static String getToken() {
        return deviceToken;
    }
}
