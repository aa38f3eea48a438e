package com.bralefen.newimchat.main.chatadapter.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralefen.im.R;
import com.bralefen.imchat.ImTestStore;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.model.MessageChatEntry;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/**
 * The AI dream answer row of a private chat: the answer is revealed in chunks the first time, the
 * picked option is kept in the message's "other" field and stored, and a stored pick or a
 * connecting answer decides which options show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatAIExplainDreamLeftTextHolderTest {

    private static final String ANSWER = "你梦见的大海代表内心的平静与期待，近期会有好消息到来。";

    @Before
    public void init() throws Exception {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication());
        ImTestStore.freshDatabase(RuntimeEnvironment.getApplication());
    }

    private static MessageChatEntry entry(MessageBean bean, CharSequence text) {
        MessageChatEntry entry = new MessageChatEntry();
        entry.type = 46;
        entry.messageBean = bean;
        entry.content = text.toString();
        entry.displayText = text;
        return entry;
    }

    private static MessageBean stored(String other, int isShowGift) {
        MessageBean bean = new MessageBean();
        bean.setUid("26398756");
        bean.setType(46);
        bean.setContent(ANSWER);
        bean.setOther(other);
        bean.setIsShowGift(isShowGift);
        bean.setOwner(com.bralefen.user.UserUtilsLite.getUserId());
        return ImApi.getInstance().saveMessageRecord(bean);
    }

    @Test
    public void answerIsRevealedAndAPickedOptionIsStored() throws Exception {
        ChatAIExplainDreamLeftTextHolder holder = new ChatAIExplainDreamLeftTextHolder(RuntimeEnvironment.getApplication(), 0, 0);
        View row = holder.getItemView(0);
        TextView content = row.findViewById(R.id.content_text);
        MessageBean bean = stored(null, 0);

        holder.bind(entry(bean, ANSWER), 0);
        String first = content.getText().toString();
        assertTrue(first.length() >= 7 && first.length() < ANSWER.length());
        assertTrue(ANSWER.startsWith(first));
        assertEquals(1, bean.getIsShowGift());
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertTrue(content.getText().length() >= ANSWER.length() - 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.option_one_layout).getVisibility());
        assertTrue(row.findViewById(R.id.option_two_layout).isClickable());

        row.findViewById(R.id.option_one_icon).performClick();
        assertEquals("1", bean.getOther());
        assertFalse(row.findViewById(R.id.option_two_layout).isClickable());
        MessageBean saved = null;
        for (int i = 0; i < 50 && (saved == null || !"1".equals(saved.getOther())); i++) {
            Thread.sleep(100);
            saved = ImApi.getInstance().getMessageById(bean.getId());
        }
        assertEquals("1", saved.getOther());
    }

    @Test
    public void storedPickAndConnectingAnswerDecideTheOptions() {
        ChatAIExplainDreamLeftTextHolder holder = new ChatAIExplainDreamLeftTextHolder(RuntimeEnvironment.getApplication(), 0, 0);
        View row = holder.getItemView(0);

        // a row shown before gets its whole text at once; a stored "2" leaves option one locked
        holder.bind(entry(stored("2", 1), ANSWER), 0);
        assertEquals(ANSWER, ((TextView) row.findViewById(R.id.content_text)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.option_two_layout).getVisibility());
        assertFalse(row.findViewById(R.id.option_one_layout).isClickable());

        // "3" dismissed the options
        holder.bind(entry(stored("3", 1), ANSWER), 1);
        assertEquals(View.GONE, row.findViewById(R.id.option_one_layout).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.option_two_icon).getVisibility());

        // an answer still connecting offers no options, whatever is stored
        holder.bind(entry(stored(null, 1), "梦境连接中..."), 2);
        assertEquals(View.GONE, row.findViewById(R.id.option_two_layout).getVisibility());
    }
}
