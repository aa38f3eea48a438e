package com.bralefen.me.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bralefen.base.BaseApplication;
import com.bralefen.imchat.ImTestStore;
import com.bralefen.imchat.api.ContactManager;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import com.bralefen.user.UserUtilsLite;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Contact recovery: a conversation whose contact was lost is rebuilt from the server's profile
 * (Login/USERS_INFO) and its last message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMRecoveryManagerTest {

    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        File answer = new File(data, "Login/USERS_INFO.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), ("{\"errno\":0,\"errmsg\":\"\",\"data\":{\"users\":{\"91\":{\"uid\":\"91\","
                + "\"nickname\":\"Lu\",\"verified\":true,\"verifiedinfo\":{\"type\":2,\"official\":true,\"realname\":\"\"}}}}}")
                .getBytes(StandardCharsets.UTF_8));
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    @Before
    public void signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(UserUtilsLite.PREFS, 0).edit().putString(UserUtilsLite.KEY_UID, "701").commit();
        ImTestStore.freshDatabase(app);
        BaseApplication.init(app);
    }

    @Test
    public void lostContactIsRebuiltFromProfileAndLastMessage() throws Exception {
        MessageBean m = new MessageBean();
        m.setUid("91");
        m.setOwner("701");
        m.setContent("see you");
        m.setType(1);
        m.setTraceid("t91");
        m.setSeqid("t91|s");
        m.setDate(1234L);
        assertNotNull(ImApi.getInstance().saveGiftMessage(m));
        assertTrue(ContactManager.getInstance().findAllUserMap("701").get("91") == null);

        new IMRecoveryManager().recoveryContacts();
        ContactBean contact = null;
        for (int i = 0; i < 500 && contact == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            contact = ContactManager.getInstance().findAllUserMap("701").get("91");
        }
        assertNotNull(contact);
        assertEquals("Lu", contact.getNickname());
        assertEquals("see you", contact.getSnippet());
        assertTrue(contact.isVerified());
        assertTrue(contact.isOfficial());
        assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("/Login/USERS_INFO") && r.body.contains("uids=91")));
        // let the count's main-thread steps (the session refresh when it is over) finish here
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
