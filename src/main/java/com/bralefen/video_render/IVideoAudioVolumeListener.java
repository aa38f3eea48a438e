package com.bralefen.video_render;

/**
 * Told, while volume indication is on, how loud each speaker of the link is (0 silent) and the
 * mixed total.
 */
public interface IVideoAudioVolumeListener {

    void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume);

    /** One speaker's volume. */
    class AudioVolumeInfo {
        public String uid;
        public int volume;
    }
}
