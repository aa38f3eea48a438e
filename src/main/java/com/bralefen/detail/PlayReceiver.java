package com.bralefen.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The old player screen's receiver: a follow change ("com.bralefen.broadcast.focus": extras
 * "playtid", "focus"), a change of the network (the screen reloads when it is back) and the room's
 * messages, which go to its {@link FocusManager}.
 */
public class PlayReceiver extends BroadcastReceiver {

    private final ActivityPlay activity;

    public PlayReceiver(ActivityPlay activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.bralefen.broadcast.focus".equals(action)) {
            activity.onFollowResult(intent.getIntExtra("playtid", 0), intent.getBooleanExtra("focus", false));
        } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            if (activity.playInfo != null) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                activity.onNetworkResult(activity.playInfo.liveId, info != null && info.isConnected());
            }
        } else if (activity.focusManager != null) {
            activity.focusManager.handle(intent);
        }
    }
}
