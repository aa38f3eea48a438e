package com.unity3d.player;

import android.content.Context;
import android.media.AudioManager;

/**
 * Stand-in for the Unity engine's volume helper: it holds the audio service of its context
 * (field a, as the engine names it).
 */
public class AudioVolumeHandler {
    Object a;

    public AudioVolumeHandler(Context context) {
        a = context.getSystemService(Context.AUDIO_SERVICE);
    }

    AudioManager audioManager() {
        return a instanceof AudioManager ? (AudioManager) a : null;
    }
}
