package com.bralefen.newimchat.main.chatadapter.holder;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.bean.messagesub.QFishGuideSubBean;
import com.bralefen.imchat.bean.messagesub.RelationsShipUpdateBtn;
import com.bralefen.imchat.model.MessageChatEntry;
import com.qihoo.qchatkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The fishing guide row shows its header, text and button once the row has its user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatFishGuideHolderTest {

    private static MessageChatEntry entry(String text, boolean showHeader) {
        QFishGuideSubBean sub = new QFishGuideSubBean(0);
        sub.setText(text);
        RelationsShipUpdateBtn btn = new RelationsShipUpdateBtn();
        btn.setText("去钓鱼");
        sub.setBtn(btn);
        MessageChatEntry entry = new MessageChatEntry();
        entry.subBean = sub;
        entry.showHeader = showHeader;
        entry.headerText = "鱼塘";
        return entry;
    }

    @Test
    public void bindsTheGuideOnlyForARowWithAUser() {
        ChatFishGuideHolder holder = new ChatFishGuideHolder(RuntimeEnvironment.getApplication(), 0, 0);
        View row = holder.getItemView(0);
        TextView content = row.findViewById(R.id.tv_fish_guide_content);

        holder.bind(entry("还没有用户", true), 0);
        assertEquals("", content.getText().toString());

        holder.bindAuthor(new AuchorBean());
        holder.bind(entry("来鱼塘钓一条鱼吧", true), 1);
        assertEquals("来鱼塘钓一条鱼吧", content.getText().toString());
        assertEquals("去钓鱼", ((TextView) row.findViewById(R.id.tv_btn_jump)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(com.bralefen.im.R.id.ll_header).getVisibility());
        assertEquals("鱼塘", ((TextView) row.findViewById(com.bralefen.im.R.id.item_header_parent)).getText().toString());

        holder.bind(entry("再钓一条", false), 2);
        assertEquals(View.GONE, row.findViewById(com.bralefen.im.R.id.ll_header).getVisibility());
    }
}
