package com.bralefen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.bralefen.imchat.ImTestStore;
import com.bralefen.imchat.api.ContactManager;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.user.UserUtilsLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A private message push (type 39) goes to the IM receiver, which stores it with its sender's
 * contact: a stranger's conversation, which the message tab and the unfollowed users' page list.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessagePushTest {

    @Test
    public void strangersMessageIsStoredAsAStrangerConversation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "701").putString(UserUtilsLite.KEY_TOKEN, "t").commit();
        ImTestStore.freshDatabase(app);
        new PacketHandler(app).handlePacket("{\"type\":39,\"userid\":\"701\",\"time\":1766030100,\"text\":{\"type\":1,\"text\":\"你好\"},"
                + "\"extends\":{\"userid\":\"88\",\"nickname\":\"阿强\",\"avatar\":\"\",\"verified\":false,\"verifiedinfo\":{\"type\":0,"
                + "\"status\":0,\"error\":\"\",\"official\":false,\"credentials\":\"\",\"realname\":\"\"},\"exp\":0,\"level\":1,\"messageid\":\"m1\"}}");
        ContactBean contact = null;
        for (int i = 0; i < 200 && (contact == null || contact.getSnippet() == null); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            contact = ContactManager.getInstance().findContactByUserId("88");
        }
        assertNotNull(contact);
        assertEquals("你好", contact.getSnippet());
        assertEquals("88", ContactManager.getInstance().findStrangerContacts().get(0).getUserid());
    }
}
