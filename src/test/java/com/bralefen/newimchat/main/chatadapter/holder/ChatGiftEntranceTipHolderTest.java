package com.bralefen.newimchat.main.chatadapter.holder;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.bralefen.im.R;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.model.MessageChatEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The gift-entrance tip row of a private chat shows the message's text, and its time only when the entry shows one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatGiftEntranceTipHolderTest {

    private static MessageChatEntry entry(String text, boolean showTime) {
        MessageBean bean = new MessageBean();
        bean.setContent(text);
        MessageChatEntry entry = new MessageChatEntry();
        entry.messageBean = bean;
        entry.showTime = showTime;
        entry.timeText = "昨天 21:30";
        return entry;
    }

    @Test
    public void showsTheTipAndItsTimeOnlyWhenAsked() {
        ChatGiftEntranceTipHolder holder = new ChatGiftEntranceTipHolder(RuntimeEnvironment.getApplication(), 0, 0);
        View row = holder.getItemView(0);

        holder.bind(entry("送个礼物打个招呼吧", true), 3);
        assertEquals("送个礼物打个招呼吧", ((TextView) row.findViewById(R.id.gift_entrance_tip_text)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.gift_entrance_time_layout).getVisibility());
        assertEquals("昨天 21:30", ((TextView) row.findViewById(R.id.gift_entrance_time_text)).getText().toString());
        assertEquals(3, holder.getPosition());

        holder.bind(entry("再送一个", false), 4);
        assertEquals(View.GONE, row.findViewById(R.id.gift_entrance_time_layout).getVisibility());
        assertEquals("再送一个", ((TextView) row.findViewById(R.id.gift_entrance_tip_text)).getText().toString());
    }
}
