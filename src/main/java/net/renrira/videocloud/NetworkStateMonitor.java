package net.renrira.videocloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bralefen.network.HttpUtilsLite;

/**
 * Watches connectivity for the local server: one receiver at a time hands each change's network
 * type (0 none, 1 wifi, 2 mobile, as HttpUtilsLite counts) to the registered listener.
 */
public final class NetworkStateMonitor {
    public interface NetworkChangeListener {
        void onNetworkChange(int networkType);
    }

    private static final NetworkStateMonitor INSTANCE = new NetworkStateMonitor();
    private BroadcastReceiver receiver;

    public static NetworkStateMonitor getInstance() {
        return INSTANCE;
    }

    public static int getNetworkType(Context context) {
        return context == null ? HttpUtilsLite.NETWORK_NONE : HttpUtilsLite.getNetworkType(context);
    }

    public synchronized void registerNetReceiver(Context context, final NetworkChangeListener listener) {
        unRegisterNetReceiver(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                listener.onNetworkChange(getNetworkType(ctx));
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void unRegisterNetReceiver(Context context) {
        if (receiver != null && context != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = null;
    }
}
