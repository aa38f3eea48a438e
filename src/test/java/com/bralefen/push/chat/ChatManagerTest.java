package com.bralefen.push.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatFactory;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.chat.ChatSystemForbid;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The chat area of a room keeps its lines and hands spoken messages to the room. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatManagerTest {

    /** The room's chat manager sets the chat intercept on ChatFactory; later tests parse without it. */
    @After
    public void dropChatIntercept() {
        ChatFactory.setChatIntercept(null);
    }

    @Test
    public void spokenMessagesReachTheRoomAndOnlyTheNewestLinesAreKept() {
        ChatManager manager = new ChatManager(RuntimeEnvironment.getApplication(), null, false);
        List<ChatMsg> spoken = new ArrayList<>();
        manager.setChatBeanListener(new ChatManager.ChatBeanListener() {
            @Override
            public void onChatMsg(ChatMsg data) {
                spoken.add(data);
            }
        });
        BaseChatText notice = new ChatSystemForbid();
        manager.addChat(notice);
        manager.setRoomInfo(null, "live-3");
        manager.sendText("hello");
        assertEquals(1, spoken.size());
        assertEquals("live-3", spoken.get(0).roomId);
        assertSame(notice, manager.getChats().get(0));

        for (int i = 0; i < ChatManager.MAX_CHAT_COUNT; i++) {
            manager.addChat(new ChatMsg());
        }
        assertEquals(ChatManager.MAX_CHAT_COUNT, manager.getChats().size());
        assertTrue(!manager.getChats().contains(notice));

        manager.release();
        manager.sendText("after release");
        assertEquals(ChatManager.MAX_CHAT_COUNT + 1, spoken.size());
        assertTrue(manager.getChats().isEmpty());
    }
}
