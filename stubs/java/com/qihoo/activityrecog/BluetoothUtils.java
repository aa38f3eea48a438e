package com.qihoo.activityrecog;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Stand-in for the activity-recognition SDK's Bluetooth helper: whether the device has an adapter
 * that is switched on.
 */
class BluetoothUtils {
    static boolean isBluetoothAvailable(Context context) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }
}
