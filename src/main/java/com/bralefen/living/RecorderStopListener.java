package com.bralefen.living;

import com.bralefen.utils.LogUtils;

/** The recorder stopped. */
final class RecorderStopListener implements com.qihoo.biubiu.d.e.StopListener {

    private final LivingActivity activity;

    RecorderStopListener(LivingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStop() {
        LogUtils.print("record", "stopped");
    }
}
