package com.bralefen.proom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class ProomStateGetterTest {

    @After
    public void tearDown() {
        ProomStateGetter.reset();
    }

    @Test
    public void audioIsHeldOnlyWhileInAProomThatPlaysOrSpeaks() {
        ProomStateGetter.setSpeaking(true);
        assertFalse(ProomStateGetter.isAudioOccupied());
        ProomStateGetter.getInstance().setInProom(true);
        assertTrue(ProomStateGetter.isAudioOccupied());
        ProomStateGetter.setSpeaking(false);
        assertFalse(ProomStateGetter.isAudioOccupied());
    }

    @Test
    public void resetClearsTheRoomAndItsBusinessLevels() {
        ProomStateGetter.getInstance().setInProom(true);
        ProomStateGetter.getInstance().setRoomId("r1");
        ProomStateGetter.setRoomBusiness("personal");
        ProomStateGetter.setBusinessLevels("live", "tpl", "fks");
        assertTrue(ProomStateGetter.isPersonalMode());
        assertEquals("tpl", ProomStateGetter.businessLevel2);

        ProomStateGetter.reset();

        assertFalse(ProomStateGetter.isInProom());
        assertFalse(ProomStateGetter.isPersonalRoom());
        assertNull(ProomStateGetter.getRoomId());
        assertNull(ProomStateGetter.businessLevel2);
    }
}
