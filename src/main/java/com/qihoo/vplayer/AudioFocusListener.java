package com.qihoo.vplayer;

import android.media.AudioManager;

/** Pauses the playing video when another app takes the audio focus. */
final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    private final PlayerActivity activity;

    AudioFocusListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS && activity.PlayerIsPlay() == 1) {
            activity.PlayerPause();
        }
    }
}
