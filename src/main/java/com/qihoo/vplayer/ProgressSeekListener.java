package com.qihoo.vplayer;

import android.widget.SeekBar;

/** The progress bar (thousandths of the duration): a drag seeks there when the finger lifts. */
final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    private final PlayerActivity activity;

    ProgressSeekListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (activity.duration > 0) {
            activity.PlayerSeekTo((int) ((long) seekBar.getProgress() * activity.duration / 1000));
        }
        activity.scheduleControlsHide();
    }
}
