package com.bralefen.living;

import com.bralefen.utils.LogUtils;

import java.util.ArrayList;

/**
 * The stream's listener: the push route the server gave the live (its servers, relay, play key
 * and signature) and the state the pusher reports.
 */
final class LiveRecordListener implements com.qihoo.biubiu.d.e.StreamListener {

    private final LivingActivity activity;
    final ArrayList servers;
    final String relayId;
    final String playKey;
    final String sig;

    LiveRecordListener(LivingActivity activity, ArrayList servers, String relayId, String playKey, String sig) {
        this.activity = activity;
        this.servers = servers;
        this.relayId = relayId;
        this.playKey = playKey;
        this.sig = sig;
    }

    @Override
    public void onStreamEvent(int event, int value) {
        LogUtils.print("stream", "event " + event + " value " + value);
    }
}
