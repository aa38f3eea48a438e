package com.qihoo.qchatkit.activity;

import static com.bralefen.standin.TestFields.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.qchatkit.QChatProxy;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A group's chat page lists the group's stored messages, and a sent text joins the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PepperGroupChatActivityTest {

    private static String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_chatcontent)).getText().toString();
    }

    @Test
    public void showsStoredMessagesAndAddsASentText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.bralefen.base.BaseApplication.init(app);
        // The app's own start of the chat kit, on the long link's stand-in (ShadowLongLinkManager).
        QChatProxy.getInstance().init(app);
        QChatProxy.getInstance().login("1");
        assertTrue(QChatKitAgent.checkLogin());
        Message stored = new Message();
        stored.setType(Message.Type.TXT);
        stored.setDirect(Message.Direct.RECEIVE);
        stored.setStatus(Message.Status.SUCCESS);
        stored.setConversationId(7);
        stored.setMsgTime(System.currentTimeMillis());
        BizUser from = new BizUser();
        from.setNickname("Lily");
        stored.setFrom(from);
        stored.addBody(new TextMessageBody("hello group"));
        QChatAgent.getInstance().getSaveExecutor().saveConversation(new Conversation(7, Conversation.ChatType.Group));
        QChatAgent.getInstance().getSaveExecutor().saveMessage(stored);
        try {
            Intent start = new Intent(app, PepperGroupChatActivity.class).putExtra("chat_id", 7L);
            PepperGroupChatActivity activity = Robolectric.buildActivity(PepperGroupChatActivity.class, start).setup().get();
            ListView list = activity.findViewById(R.id.list);
            for (int i = 0; i < 100 && list.getCount() == 0; i++) {
                Thread.sleep(30);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1, list.getCount());
            assertEquals("hello group", rowText(list, 0));

            EditText input = activity.findViewById(R.id.edit);
            input.setText("hi all");
            activity.findViewById(R.id.btn_send).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(2, list.getCount());
            assertEquals("hi all", rowText(list, 1));
            assertEquals("", input.getText().toString());
        } finally {
            set(QChatKitAgent.class, null, "mConMgr", null);
            set(QChatKitAgent.class, null, "mSender", null);
            set(QChatAgent.class, QChatAgent.getInstance(), "mCurUserId", null);
            set(QChatAgent.class, QChatAgent.getInstance(), "mInited", false);
        }
    }
}
