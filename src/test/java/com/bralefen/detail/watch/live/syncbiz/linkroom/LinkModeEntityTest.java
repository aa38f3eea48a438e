package com.bralefen.detail.watch.live.syncbiz.linkroom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LinkModeEntityTest {

    @Test
    public void audioModeTurnsVideoOffButKeepsAudio() {
        LinkModeEntity audio = new LinkModeEntity("audio", true, true, false, false);
        assertFalse(audio.isVideoEnabled());
        assertTrue(audio.isAudioEnabled());
        assertTrue(new LinkModeEntity("video", true, true, false, false).isVideoEnabled());
    }
}
