/*
 * Keeps a screenOn flag current from the screen-on, screen-off and user-present broadcasts
 * received between startListening and stopListening. The flag starts true, and only the inner
 * receiver writes it.
 */
package com.qihoo.activityrecog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

class ScreenStateMonitor {
    private Context context;
    private ScreenReceiver receiver = null;
    private boolean screenOn = true;
    ScreenStateMonitor(Context context) {
        this.context = context;
    }

    public void startListening() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Kept in the field so stopListening can unregister this same instance.
        receiver = new ScreenReceiver();
        context.registerReceiver(receiver, filter);
    }

    /**
     * The null check makes a repeated stop do nothing, and resetting the field lets startListening
     * register again.
     */
    public void stopListening() {
        try {
            if(receiver!=null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOn = true;
            }
            else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;
            }
            else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                screenOn = true;
            }
        }
    }
}
