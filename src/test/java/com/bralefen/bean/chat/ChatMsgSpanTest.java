package com.bralefen.bean.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.text.style.StyleSpan;

import com.bralefen.livespan.lib.wrapper.SpanArrayWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A chat message builds its author spans from the parsed sender. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatMsgSpanTest {

    @Test
    public void messageHeadShowsSenderNameInBold() throws Exception {
        ChatMsg chat = new ChatMsg();
        assertTrue(chat.parse(new JSONObject("{\"userid\":\"u7\",\"nickname\":\"Mika\"}")));
        SpanArrayWrapper head = (SpanArrayWrapper) chat.mBaseSpannableImp;
        assertEquals("Mika", head.spannable.toString());
        StyleSpan[] bold = head.spannable.getSpans(0, 4, StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
    }
}
