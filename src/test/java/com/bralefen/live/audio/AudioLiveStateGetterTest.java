package com.bralefen.live.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** What the recorder and the gift panel ask before they start: is an audio live running? */
public class AudioLiveStateGetterTest {

    private final AudioLiveStateGetter state = AudioLiveStateGetter.getInstance();

    @After
    public void reset() {
        state.setAudioLive(false);
        state.setAudioLinking(false);
        state.setLiving(false);
        state.setInRoom(false);
    }

    @Test
    public void audioModeOrAudioLinkMeansAnAudioLive() {
        assertFalse(state.isAudioLiving());
        state.setAudioLinking(true);
        assertTrue(state.isAudioLiving());
        state.setAudioLinking(false);
        state.setInRoom(true);
        assertFalse(state.isAudioLiving());
        assertTrue(state.isActive());
        state.setInRoom(false);
        state.setAudioLive(true);
        assertTrue(state.isAudioLiving());
        assertTrue(state.isAudioLive());
    }
}
