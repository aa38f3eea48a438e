package com.bralefen.core.manager.util;

import android.content.Context;

/** Told by {@link NetworkMonitor} when the network type changes (one of its constants). */
public interface NetworkListener {
    void onNetworkStateChanged(Context context, String state);
}
