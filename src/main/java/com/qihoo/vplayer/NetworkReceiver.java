package com.qihoo.vplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

/** Checks the connection again when it changes, and shows the battery level. */
final class NetworkReceiver extends BroadcastReceiver {

    private final PlayerActivity activity;

    NetworkReceiver(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            activity.checkNetworkConnection();
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int percent = scale > 0 ? level * 100 / scale : 0;
            if (activity.batteryBar != null) {
                activity.batteryBar.setProgress(percent);
            }
            if (activity.batteryView != null) {
                activity.batteryView.setText(percent + "%");
            }
        }
    }
}
