package com.qihoo.vplayer;

import android.view.View;
import android.widget.ImageView;

import com.bralefen.R;

/**
 * The player's control row: play/pause, 15 s back and forward, fill the screen, lock, subtitles,
 * screenshot and close.
 */
final class ControlClickListener implements View.OnClickListener {

    private static final int STEP_MS = 15000;

    private final PlayerActivity activity;
    private boolean filled;

    ControlClickListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_vp_play) {
            boolean playing = activity.PlayerIsPlay() == 1;
            activity.PlayerPause();
            ((ImageView) v).setImageResource(playing ? R.drawable.vp_btn_play : R.drawable.vp_btn_pause);
        } else if (id == R.id.img_vp_forward || id == R.id.img_vp_backward) {
            int target = activity.PlayerGetCurrentPosition() + (id == R.id.img_vp_forward ? STEP_MS : -STEP_MS);
            activity.PlayerSeekTo(Math.max(0, Math.min(target, activity.duration)));
        } else if (id == R.id.img_vp_fill_sreeen) {
            filled = !filled;
            activity.PlayerFillScreen(filled ? 1 : 0);
        } else if (id == R.id.img_vp_lock) {
            activity.toggleLock(v);
        } else if (id == R.id.btnSubtitle) {
            View subtitle = activity.findViewById(R.id.show_subtitle);
            if (subtitle != null) {
                subtitle.setVisibility(subtitle.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        } else if (id == R.id.img_vp_snapshot) {
            activity.takeScreenshot();
        } else if (id == R.id.img_vp_finish) {
            activity.isExiting = true;
            activity.PlayerExit();
            activity.finish();
        }
        activity.scheduleControlsHide();
    }
}
