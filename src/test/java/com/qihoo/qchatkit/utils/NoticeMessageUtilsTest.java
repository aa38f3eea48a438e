package com.qihoo.qchatkit.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.qihoo.qchatkit.bean.NoticeMsgParseResultBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A group tip notice shows its text with the styled pieces its ext names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoticeMessageUtilsTest {

    @Test
    public void commonTipColoursTheNamedPiece() {
        String json = "{\"action\":119,\"data\":{\"extends\":{\"msg\":\"Tom joined\","
                + "\"ext\":\"[{\\\"text\\\":\\\"Tom\\\",\\\"offset\\\":0,\\\"color\\\":\\\"#FF0000\\\"}]\"}}}";
        NoticeMsgParseResultBean bean = NoticeMessageUtils.getNoticeMsg(json);

        assertEquals(119, bean.getAction());
        SpannableStringBuilder msg = bean.getMsg();
        assertEquals("Tom joined", msg.toString());
        ForegroundColorSpan[] spans = msg.getSpans(0, msg.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0xFFFF0000, spans[0].getForegroundColor());
        assertEquals(3, msg.getSpanEnd(spans[0]));
    }
}
