package com.bralefen.pk;

/**
 * Audio setting of a link-start message ("audio" of the 253 message's extends, parsed from JSON):
 * the RTC audio scenario the link joins with.
 */
public class LinkAudio {
    private int audio_scenario;

    public int getAudio_scenario() {
        return audio_scenario;
    }

    @Override
    public String toString() {
        return "LinkAudio{audio_scenario=" + audio_scenario + "}";
    }
}
