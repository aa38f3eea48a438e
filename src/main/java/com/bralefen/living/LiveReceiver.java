package com.bralefen.living;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands the room's broadcasts to the live screen's room session. */
final class LiveReceiver extends BroadcastReceiver {

    private final LivingFragment fragment;

    LiveReceiver(LivingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.liveSession != null) {
            fragment.liveSession.handle(intent);
        }
    }
}
