package com.bralefen.live.audio;

/**
 * The audio state of the live room the user is in, one for the process: the play view sets whether
 * the room runs in audio mode and whether the user is on an audio link, the live room clears its
 * living and in-room marks when it is released. The recorder, the gift panel and the link invite
 * read it to refuse what an audio live can't do (recording, face effects).
 */
public class AudioLiveStateGetter {

    private static final AudioLiveStateGetter INSTANCE = new AudioLiveStateGetter();

    private volatile boolean audioLive;
    private volatile boolean audioLinking;
    private volatile boolean living;
    private volatile boolean inRoom;

    private AudioLiveStateGetter() {
    }

    public static AudioLiveStateGetter getInstance() {
        return INSTANCE;
    }

    /** Whether the room the user watches runs in audio mode. */
    public boolean isAudioLive() {
        return audioLive;
    }

    public void setAudioLive(boolean audioLive) {
        this.audioLive = audioLive;
    }

    public void setAudioLinking(boolean audioLinking) {
        this.audioLinking = audioLinking;
    }

    public void setLiving(boolean living) {
        this.living = living;
    }

    public void setInRoom(boolean inRoom) {
        this.inRoom = inRoom;
    }

    /** An audio live runs: the room is in audio mode or the user is on an audio link. */
    public boolean isAudioLiving() {
        return audioLive || audioLinking;
    }

    /** Any audio live state is on: audio mode, audio link, living or in the room. */
    public boolean isActive() {
        return audioLive || audioLinking || living || inRoom;
    }
}
