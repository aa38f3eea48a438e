package com.bralefen.living;

import com.bralefen.utils.LogUtils;

/** The recorder started. */
final class RecorderStartListener implements com.qihoo.biubiu.d.e.StartListener {

    private final LivingActivity activity;

    RecorderStartListener(LivingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        LogUtils.print("record", "started");
    }
}
