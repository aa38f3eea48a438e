package com.bralefen.contacts.helper;

import static com.bralefen.standin.TestFields.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bralefen.base.BaseApplication;
import com.bralefen.imchat.ImTestStore;
import com.bralefen.qchatkit.QChatProxy;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.QHGroup;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The share list's contacts begin with the recent group chats of the signed-in group-chat kit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsHelperTest {

    @After
    public void signOut() throws Exception {
        set(QChatAgent.class, QChatAgent.getInstance(), "mCurUserId", null);
        set(QChatAgent.class, QChatAgent.getInstance(), "mInited", false);
    }

    @Test
    public void recentGroupChatOfTheKitLeadsTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImTestStore.freshDatabase(app);
        BaseApplication.init(app);
        QChatProxy.getInstance().init(app);
        GlobalConfig.appContext = app;
        // The long link's native core can't start here, so the SDK's init flag is set.
        set(QChatAgent.class, QChatAgent.getInstance(), "mInited", true);
        QChatAgent.getInstance().login("1");
        QHGroup group = new QHGroup();
        group.setId(7);
        group.setGroupName("七群");
        QChatAgent.getInstance().getSaveExecutor().saveGroupInfo(group);
        QChatAgent.getInstance().getSaveExecutor().saveConversation(new Conversation(7, Conversation.ChatType.Group));

        ContactsHelper.ContactsDataBuilder data = new ContactsHelper().getContactsData();

        assertTrue(data.entries.size() > 0);
        ContactsEntry first = data.entries.get(0);
        assertTrue(first.isGroup);
        assertEquals(7, first.groupSummary.getId());
        assertEquals("七群", first.groupSummary.getGroupName());
    }
}
