package com.qihoo.qchat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A message reads its sender's active mark from JSON and maps stored numbers back to its enums. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageTest {

    @Test
    public void activeMarkIsParsedAndKeptAsText() {
        Message msg = new Message();
        String json = "{\"icon\":\"i.png\",\"first_icon\":\"f.png\",\"status\":2}";
        msg.setActiveMark(json);
        assertEquals("i.png", msg.getActiveMark().icon);
        assertTrue(msg.getActiveMark().isActiveFirst());
        assertEquals(json, msg.getActiveMarkText());

        // a status that is not a number gives no mark, the text stays
        msg.setActiveMark("{\"icon\":\"i.png\",\"status\":\"top\"}");
        assertNull(msg.getActiveMark());
        assertEquals("{\"icon\":\"i.png\",\"status\":\"top\"}", msg.getActiveMarkText());

        msg.setActiveMark("");
        assertNull(msg.getActiveMark());
    }

    @Test
    public void storedNumbersMapBackToTheirConstants() {
        for (Message.Type t : Message.Type.values()) {
            assertEquals(t, Message.Type.setValue(t.getValue()));
        }
        assertEquals(Message.Type.UNKONWN, Message.Type.setValue(999));
        assertEquals(Message.Status.FAIL, Message.Status.setValue(Message.Status.FAIL.getValue()));
        assertEquals(Message.ChatType.GroupChat, Message.ChatType.setValue(Message.ChatType.GroupChat.getValue()));
    }
}
