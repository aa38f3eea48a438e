package com.bralefen.living;

import com.bralefen.utils.LogUtils;

/** A recorder failure ends the live: the screen goes to the end page. */
final class RecorderErrorListener implements com.qihoo.biubiu.d.e.ErrorListener {

    private final LivingActivity activity;

    RecorderErrorListener(LivingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int code) {
        LogUtils.print("record", "error " + code);
        if (activity.livingFragment != null) {
            activity.stopRecording(activity.livingFragment.getState());
        }
    }
}
