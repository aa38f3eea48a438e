package com.bralefen.newimchat.main.chatadapter.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.bean.messagesub.QFishNtfSubBean;
import com.bralefen.imchat.bean.messagesub.RelationsShipUpdateBtn;
import com.bralefen.imchat.model.MessageChatEntry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.qihoo.qchatkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The fishpond notice row shows its time and button, and the sender's avatar beside the card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatFishNtfHolderTest {

    @Test
    public void bindsTheNoticeAndTheSendersAvatar() {
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication());
        ChatFishNtfHolder holder = new ChatFishNtfHolder(RuntimeEnvironment.getApplication(), 0, 0);
        View row = holder.getItemView(0);
        QFishNtfSubBean sub = new QFishNtfSubBean(0);
        RelationsShipUpdateBtn btn = new RelationsShipUpdateBtn();
        btn.setText("去看看");
        sub.setBtn(btn);
        AuchorBean sender = new AuchorBean();
        MessageChatEntry entry = new MessageChatEntry();
        entry.subBean = sub;
        entry.author = sender;
        entry.showTime = true;
        entry.timeText = "昨天 21:30";

        holder.bindAuthor(sender);
        holder.bind(entry, 0);

        assertEquals("去看看", ((TextView) row.findViewById(R.id.tv_jump_btn)).getText().toString());
        assertEquals("昨天 21:30", ((TextView) row.findViewById(com.bralefen.im.R.id.fish_ntf_time_text)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(com.bralefen.im.R.id.fish_ntf_time_layout).getVisibility());
        assertSame(sender, row.findViewById(com.bralefen.R.id.fish_ntf_avatar).getTag());
    }
}
