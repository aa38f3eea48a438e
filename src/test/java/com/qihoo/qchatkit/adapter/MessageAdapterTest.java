package com.qihoo.qchatkit.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.GiftMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.MessageBody;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.RedBagMessageBody;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.common.ImChatBaseViewControl;
import com.qihoo.qchatkit.config.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The group chat list builds each message's row from its type: a text bubble, a gift card with the
 * gift and its receiver, a red packet with its greeting and state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageAdapterTest {

    private static Message received(Message.Type type, MessageBody body) {
        Message m = new Message();
        m.setType(type);
        m.setDirect(Message.Direct.RECEIVE);
        m.setStatus(Message.Status.SUCCESS);
        m.setMsgTime(System.currentTimeMillis());
        BizUser from = new BizUser();
        from.setId(7);
        from.setNickname("Lily");
        m.setFrom(from);
        m.addBody(body);
        return m;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachMessageKindGetsItsRow() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImChatBaseViewControl panel = new ImChatBaseViewControl(activity, Constant.ChatViewType.PORTRAIT, 31, 0, "group") {
            @Override public void ReSendMessage(Message message, int position) { }
            @Override public void DeleteMessage(Message message) { }
            @Override public void dealScrollNewItem() { }
        };
        MessageAdapter adapter = new MessageAdapter(activity, panel, Constant.ChatViewType.PORTRAIT, 5L, false, 31, 0);
        adapter.addMessage(received(Message.Type.TXT, new TextMessageBody("hello group")), "test");
        adapter.addMessage(received(Message.Type.GIFT, new GiftMessageBody(
                "{\"giftid\":\"3\",\"giftname\":\"Rose\",\"receiver\":{\"user_id\":\"42\",\"name\":\"Amy\"}}")), "test");
        adapter.addMessage(received(Message.Type.RED_BAG, new RedBagMessageBody("{\"comment\":\"Good luck\",\"local_status\":3}")), "test");
        FrameLayout parent = new FrameLayout(activity);

        View textRow = adapter.getView(0, null, parent);
        assertEquals("hello group", text(textRow, R.id.tv_chatcontent));
        assertEquals("Lily", text(textRow, R.id.tv_userid));
        assertEquals(View.VISIBLE, textRow.findViewById(R.id.timestamp).getVisibility());

        View giftRow = adapter.getView(1, null, parent);
        String giftTitle = text(giftRow, R.id.tv_group_gift_title);
        assertTrue(giftTitle, giftTitle.contains("Amy") && giftTitle.contains("Rose"));
        assertEquals(activity.getString(R.string.groupchat_follow_send), text(giftRow, R.id.group_chat_gift_btn));

        View redBagRow = adapter.getView(2, null, parent);
        assertEquals("Good luck", text(redBagRow, R.id.chat_redpacket_textview_title));
        assertEquals(activity.getString(R.string.received), text(redBagRow, R.id.tv_red_bag_local_status));
    }

    @Test
    public void anActiveMarkNoticeWithAColourWrittenWithoutHashIsShown() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImChatBaseViewControl panel = new ImChatBaseViewControl(activity, Constant.ChatViewType.PORTRAIT, 31, 0, "group") {
            @Override public void ReSendMessage(Message message, int position) { }
            @Override public void DeleteMessage(Message message) { }
            @Override public void dealScrollNewItem() { }
        };
        MessageAdapter adapter = new MessageAdapter(activity, panel, Constant.ChatViewType.PORTRAIT, 5L, false, 31, 0);
        String mark = "{\"uid\":42,\"nickname\":\"Amy\",\"icon_name\":\"活跃\",\"icon\":\"\",\"color\":\"FF8E23\"}";
        adapter.addMessage(received(Message.Type.NOTICE, new NoticeMessageBody(
                "{\"action\":114,\"extends\":" + mark + ",\"data\":{\"extends\":" + mark + "}}")), "test");

        View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("恭喜“Amy”今日获得活跃标识 ", text(row, R.id.tv_chatcontent));
    }
}
