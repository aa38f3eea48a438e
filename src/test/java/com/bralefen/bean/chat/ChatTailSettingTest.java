package com.bralefen.bean.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bralefen.livespan.lib.wrapper.SpanArrayWrapper;
import com.bralefen.livespan.spankind.globle.SettingConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The buttons that room chat lines end in come from the settings added to their tail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatTailSettingTest {

    @After
    public void resetSwitch() {
        SettingConstants.isMemberJoinGreet = false;
    }

    @Test
    public void singleFollowOfSomeoneElseEndsInFollowButton() throws Exception {
        ChatFocus chat = new ChatFocus();
        chat.type = 395;
        assertTrue(chat.parseExtends(395, new JSONObject(
                "{\"userid\":\"u1\",\"nickname\":\"Ann\",\"follow_type\":\"1\","
                        + "\"following\":[{\"userid\":\"u9\",\"nickname\":\"Bo\"}]}")));
        assertTrue(chat.isShowBtn);
        assertEquals("关注", ((SpanArrayWrapper) chat.mBaseSpannableImpTail).spannable.toString());
    }

    @Test
    public void multiFollowHasNoButton() throws Exception {
        ChatFocus chat = new ChatFocus();
        chat.type = 395;
        assertTrue(chat.parseExtends(395, new JSONObject(
                "{\"userid\":\"u1\",\"follow_type\":\"0\",\"following\":[{\"userid\":\"u9\"}]}")));
        assertFalse(chat.isShowBtn);
        assertNull(chat.mBaseSpannableImpTail);
    }

    @Test
    public void joinLineEndsInGreetingWhenSwitchedOn() throws Exception {
        SettingConstants.isMemberJoinGreet = true;
        ChatJoinQuit chat = new ChatJoinQuit();
        chat.type = 10;
        assertTrue(chat.parseExtends(10, new JSONObject("{\"userid\":\"u3\",\"nickname\":\"Cy\"}")));
        assertEquals("打招呼", ((SpanArrayWrapper) chat.mBaseSpannableImpTail).spannable.toString());
    }
}
