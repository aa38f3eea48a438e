package com.qihoo.livecloud.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the live-cloud recorder's network watcher (the SDK is not served by any registry).
 * While at least one listener is registered it receives Android's connectivity broadcasts and
 * hands every listener the active network (null when there is none).
 */
public class NetworkMonitor {
    /** Hears each change of the active network. */
    public interface NetworkListener {
        void onNetworkChange(NetworkInfo activeNetwork);
    }

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private final CopyOnWriteArrayList<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private Context registeredContext;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
            for (NetworkListener l : listeners) l.onNetworkChange(active);
        }
    };

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void registerNetworkListener(Context context, NetworkListener listener) {
        if (listener == null || listeners.contains(listener)) return;
        listeners.add(listener);
        if (registeredContext == null && context != null) {
            registeredContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            registeredContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unRegisterNetworkListener(Context context, NetworkListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && registeredContext != null) {
            try {
                registeredContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // was not registered
            }
            registeredContext = null;
        }
    }
}
