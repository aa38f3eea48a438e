/*
 * Tracks connectivity by receiving the system connectivity broadcast and classifying the active
 * network as not connected, Wi-Fi, or a 2G, 3G, 4G or other mobile label. It tells registered
 * listeners when that label changes. Static helpers classify on demand and read the local IPv4
 * address. The instance keeps the last reported label, so repeated broadcasts with the same state
 * are not passed on. Listeners should be added before register, which reports the current state at
 * once; onDestroy drops the listeners and unregisters with the context that register stored.
 */
package com.bralefen.core.manager.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.bralefen.core.lifecycle.Lifecycle;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.ToastUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * Listens to {@link android.net.ConnectivityManager#CONNECTIVITY_ACTION}. When a new state is detected,
 * it notifies registered listeners calling
 * {@link NetworkListener#onNetworkStateChanged(Context, String)}.
 */
public class NetworkMonitor extends BroadcastReceiver implements Lifecycle {
    /**
     * Same value as ConnectivityManager.CONNECTIVITY_ACTION; it is used both for the filter and to
     * check incoming intents.
     */
    public final static String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public final static String NOT_CONNECTED = "not-connected";
    public final static String UNKNOWN = "unknown";
    public final static String ETHERNET = "ethernet";
    public final static String WIFI = "wifi";
    public final static String NET_2G = "2g";
    public final static String NET_3G = "3g";
    public final static String NET_4G = "4g";
    public final static String OTHER_MOBILE = "other_mobile";
    private Context context;
    /**
     * Guarded by synchronizing on the set itself.
     */
    private final HashSet<NetworkListener> listeners = new HashSet<>();
    /**
     * Starts empty, so the first classification, which is never empty, always differs and is
     * reported.
     */
    private String lastState = "";
    private boolean destroyed = false;

    public NetworkMonitor() {
    }

    public static String getProxyHost() {
        return Proxy.getDefaultHost();
    }

    public static boolean isConnected(Context context) {
        return !getNetworkType(context).equals(NOT_CONNECTED);
    }

    public static boolean isMobile(Context context) {
        String state = getNetworkType(context);
        // getNetworkType only ever returns not-connected, Wi-Fi, 2G, 3G, 4G or other_mobile, so
        // this is true for every connected network other than Wi-Fi.
        return !state.equals(UNKNOWN) && !state.equals(WIFI) && !state.equals(NOT_CONNECTED);
    }

    public static boolean isWifi(Context context) {
        return WIFI.equals(getNetworkType(context));
    }

    /**
     * Returns an IP for the current state.
     */
    public static String getLocalIp(Context context) {
        String state = getNetworkType(context);
        String ip = null;
        // Wi-Fi and any connected mobile network yield an address; when not connected it returns null.
        if (state.equals(WIFI)) {
            ip = getWifiIp(context);
        } else if (!state.equals(NOT_CONNECTED)) {
            ip = getMobileIp(context);
        }
        return ip;
    }

    private void notifyStateChanged(Context context) {
        String state = getNetworkType(context);
        if (!lastState.equals(state) && !TextUtils.isEmpty(state)) {
            LogUtils.d("test1","网络状态变化为: " + state + ",  之前的状态是: " + (lastState == null ? "null" : lastState));
            lastState = state;
            HashSet<NetworkListener> listenersCopy;
            synchronized (listeners) {
                // Listeners are called on a copy taken under the lock, so a callback may add or
                // remove listeners without breaking the iteration and without the lock being held.
                listenersCopy = new HashSet<>(listeners);
            }
            Iterator<NetworkListener> iterator = listenersCopy.iterator();
            while (iterator.hasNext()) {
                // A listener that throws is logged, and the rest are still notified.
                try {
                    NetworkListener listener = iterator.next();
                    listener.onNetworkStateChanged(context, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        if (active == null || !active.isAvailable() || !active.isConnected()) {
            return NOT_CONNECTED;
        }
        if (active.getType() == ConnectivityManager.TYPE_WIFI) {
            return WIFI;
        }

        // Locale.US keeps the lower-casing independent of the device locale. Prefixes are tested
        // in order, and subtypes that match none (or a network without a subtype name) fall
        // through to OTHER_MOBILE.
        String subtypeName = String.valueOf(active.getSubtypeName()).toLowerCase(Locale.US);
        if (subtypeName.startsWith("gsm")
                || subtypeName.startsWith("gprs")
                || subtypeName.startsWith("edge")) {
            return NET_2G;
        } else if (subtypeName.startsWith("cdma")
                || subtypeName.startsWith("umts")
                || subtypeName.startsWith("hsdpa")
                || subtypeName.startsWith("hspa+")
                || subtypeName.startsWith("hspa")) {
            return NET_3G;
        } else if (subtypeName.startsWith("lte")
                || subtypeName.startsWith("umb")) {
            return NET_4G;
        }
        return OTHER_MOBILE;
    }

    private static String getWifiIp(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int ipAddress = wm.getConnectionInfo().getIpAddress();
            // WifiInfo reports the address with the first octet in the lowest byte, so 0x0101A8C0
            // prints as 192.168.1.1. Any failure, such as a missing Wi-Fi service, returns null.
            return String.format(Locale.getDefault(), "%d.%d.%d.%d", ipAddress & 0xFF, (ipAddress >> 8) & 0xFF, (ipAddress >> 16) & 0xFF, (ipAddress >> 24) & 0xFF);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getMobileIp(Context context) {
        try {
            // Scans every interface in enumeration order and returns the first non-loopback IPv4
            // address found, which may not belong to the mobile interface. It returns null if none
            // exists or the scan fails.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumeration = intf.getInetAddresses(); enumeration.hasMoreElements(); ) {
                    InetAddress inetAddress = enumeration.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
        // Reporting right after registration lets listeners already added learn the current state
        // without waiting for a broadcast.
        notifyStateChanged(context);
        // Kept for onDestroy, which unregisters with this context.
        this.context = context;
    }

    public void addListener(NetworkListener listener) {
        synchronized (listeners) {
            // A listener that is already present is not added twice.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public boolean isOnline() {
        // Reads the last reported label, not the live network; before any report, the empty label
        // counts as online.
        return !lastState.equals(NOT_CONNECTED);
    }

    public void unregister(Context context) {
        // Unregistration is delegated to ToastUtils rather than done here.
        ToastUtils.unregisterReceiver(context, this);
    }

    public void removeListener(NetworkListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        synchronized (listeners) {
            listeners.clear();
        }
        // Uses the context from register. releaseContext clears that context, so it must come
        // after onDestroy for this call to get it.
        unregister(context);
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void releaseContext() {
        context = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored; classification uses the context the broadcast arrives with.
        if (CONNECTIVITY_ACTION.equals(action)) {
            notifyStateChanged(context);
        }
    }
}
