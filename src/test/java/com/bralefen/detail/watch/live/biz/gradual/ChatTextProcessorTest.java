package com.bralefen.detail.watch.live.biz.gradual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralefen.bean.chat.ChatCustomChat;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatTextProcessorTest {

    /** A 369 custom chat is kept as 268 and its link's "from" is tracked. */
    @Test
    public void customChatIsRewrittenAndItsSourceTracked() {
        ShadowLog.clear();
        ChatCustomChat chat = new ChatCustomChat();
        chat.type = 369;
        chat.click_goto = new ChatCustomChat.ChatGoto();
        chat.click_goto.url = "https://example.org/page?from=banner7";

        assertTrue(ChatTextProcessorKt.processChat(chat, Collections.<String>emptyList()));
        assertEquals(268, chat.type);
        boolean tracked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FinderEventsManager")) {
            tracked |= item.msg.startsWith("report_custom_chat_from ") && item.msg.contains("\"from\":\"banner7\"");
        }
        assertTrue(tracked);
    }
}
