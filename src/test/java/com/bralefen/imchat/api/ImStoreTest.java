package com.bralefen.imchat.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bralefen.base.BaseApplication;
import com.bralefen.imchat.ImTestStore;
import com.bralefen.imchat.api2.ImApi2;
import com.bralefen.imchat.api2.ImSessionItem;
import com.bralefen.imchat.api2.ImSessionManager;
import com.bralefen.imchat.api2.SessionItemList;
import com.bralefen.imchat.api2.SystemSessionManager;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.dealing.ImDealing;
import com.bralefen.main.message.chatlist.MessageContactBean;
import com.bralefen.profile.watchhistory.helper.WatchHistoryHelperImpl;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The private-message store: a received message becomes an unread conversation of the message
 * list, reading and deleting the conversation clear it again, and a sent message goes to the
 * server and is marked sent with the id the server gave.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImStoreTest {

    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        File answer = new File(data, "FEED/SEND_MESSAGE.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"messageid\":\"m77\"}}".getBytes(StandardCharsets.UTF_8));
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

    private static MessageBean incoming(String uid, String text, String traceid) {
        MessageBean m = new MessageBean();
        m.setUid(uid);
        m.setOwner("701");
        m.setContent(text);
        m.setType(1);
        m.setTraceid(traceid);
        m.setSeqid(traceid + "|s");
        m.setDate(System.currentTimeMillis());
        return m;
    }

    @Test
    public void receivedMessageBecomesUnreadConversationUntilReadAndDeleted() {
        ImApi api = ImApi.getInstance();
        MessageBean saved = api.saveGiftMessage(incoming("88", "hi", "t88"));
        assertNotNull(saved);
        assertTrue(saved.getId() > 0);
        assertNull(api.saveGiftMessage(incoming("88", "hi", "t88"))); // the same message is kept once

        ContactBean contact = new ContactBean();
        contact.setUserid("88");
        contact.setOwner("701");
        contact.setNickname("Bo");
        contact.setFollowed(true);
        api.saveContactWithMessage(contact, saved, false, false);

        assertEquals(1, api.getUnreadCountByUid("88"));
        MessageContactBean entry = null;
        for (MessageContactBean b : api.getRecentSessionList(false, false, false, "", false)) {
            if (b.contactBean != null && "88".equals(b.contactBean.getUserid())) entry = b;
        }
        assertNotNull(entry);
        assertEquals(1, entry.type);
        assertEquals(1, entry.unReadNum);
        assertEquals("hi", entry.contactBean.getSnippet());

        api.clearSession("88");
        assertEquals(0, api.getUnreadCountByUid("88"));

        api.deleteSession("88", 0L, "test");
        assertEquals(0, MsgManager.getInstance().getMessageCount("88"));
        for (MessageContactBean b : api.getRecentSessionList(false, false, false, "", false)) {
            assertTrue(b.contactBean == null || !"88".equals(b.contactBean.getUserid()));
        }
    }

    @Test
    public void storedConversationsMakeTheSessionList() {
        ContactBean contact = new ContactBean();
        contact.setUserid("77");
        contact.setOwner("701");
        contact.setNickname("Cy");
        contact.setSnippet("see you");
        contact.setUnreadCount(2L);
        ContactManager.getInstance().saveOrUpdateContact(contact);

        MessageContactBean entry = null;
        for (MessageContactBean b : ImApi2.INSTANCE.findAllSessions()) {
            if (b.contactBean != null && "77".equals(b.contactBean.getUserid())) entry = b;
        }
        assertNotNull(entry);
        assertEquals(1, entry.type);
        assertEquals(2, entry.unReadNum);
    }

    @Test
    public void loginPublishesStoredConversationsInTheMessageList() throws Exception {
        ContactBean contact = new ContactBean();
        contact.setUserid("66");
        contact.setOwner("701");
        contact.setNickname("Di");
        contact.setSnippet("later");
        contact.setUnreadCount(3L);
        ContactManager.getInstance().saveOrUpdateContact(contact);

        final CountDownLatch ready = new CountDownLatch(1);
        ImSessionManager.INSTANCE.onLogin(WatchHistoryHelperImpl.INSTANCE, () -> {
            ready.countDown();
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(ready.await(10, TimeUnit.SECONDS));
        assertTrue(ImSessionManager.INSTANCE.isLoggedIn());
        MessageContactBean entry = null;
        for (int i = 0; i < 100 && entry == null; i++) {
            for (SessionItemList list : ImSessionManager.INSTANCE.getAllSessionFlow().getReplayCache()) {
                for (ImSessionItem item : list.getItems()) {
                    ContactBean c = item.getContactBean();
                    if (c != null && "66".equals(c.getUserid())) entry = item.getMessageContactBean();
                }
            }
            if (entry == null) Thread.sleep(100);
        }
        assertNotNull(entry);
        assertEquals(3, entry.unReadNum);
    }

    @Test
    public void systemContactsMakeTheSystemSessions() {
        ContactBean contact = new ContactBean();
        contact.setUserid("55");
        contact.setOwner("701");
        contact.setSystemGroup(true);
        contact.setSnippet("notice");
        ContactManager.getInstance().saveOrUpdateContact(contact);

        kotlinx.coroutines.CoroutineScope scope = kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(
                kotlinx.coroutines.Dispatchers.getUnconfined());
        SystemSessionManager manager = new SystemSessionManager(scope);
        manager.reloadSessions();
        assertTrue(manager.getLoadingFlow().getValue());
        assertTrue(manager.hasSessionWithUid("55"));
        assertTrue(!manager.hasSessionWithUid("77"));
    }

    @Test
    public void sentMessageReachesServerAndIsMarkedSent() throws Exception {
        MessageBean msg = new MessageBean();
        msg.setUid("99");
        msg.setOwner("701");
        msg.setContent("hello");
        msg.setType(1);
        msg.setOutgoing(true);
        MessageBean stored = MsgManager.getInstance().saveMessage(msg);
        assertNotNull(stored);

        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<MessageBean> sent = new AtomicReference<>();
        ImDealing.getInstance().sendMessageWithCallback(stored, false, new ImDealing.SendMessageCallback() {
            @Override
            public void onSent(MessageBean message) {
                sent.set(message);
                done.countDown();
            }

            @Override
            public void onVerifyRequired(String mobile) {
                done.countDown();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                done.countDown();
            }
        });
        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            done.await(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(sent.get());
        assertEquals(1, sent.get().getStatus());
        assertEquals("m77", sent.get().getMessageid());
        BackendStandIn.Recorded request = null;
        for (BackendStandIn.Recorded r : backend.requests()) {
            if (r.path.endsWith("/FEED/SEND_MESSAGE")) request = r;
        }
        assertNotNull(request);
        assertTrue(request.body.contains("receiver=99"));
    }

    @Test
    public void draftIsTheSnippetUntilClearedBackToTheLastMessage() throws Exception {
        ImApi api = ImApi.getInstance();
        MessageBean last = api.saveGiftMessage(incoming("44", "hi", "t44"));
        ContactBean contact = new ContactBean();
        contact.setUserid("44");
        contact.setOwner("701");
        contact.setFollowed(true);
        api.saveContactWithMessage(contact, last, false, false);

        api.saveDraft("44", "half typed");
        assertTrue(snippetBecomes("44", "half typed"));
        api.clearDraft("44", last.getId());
        assertTrue(snippetBecomes("44", "hi"));
    }

    @Test
    public void emojiIsStoredAsABigEmojiMessageAndSent() throws Exception {
        ImApi.getInstance().sendEmoji("33", "smile");
        MessageBean emoji = null;
        for (int i = 0; i < 100 && emoji == null; i++) {
            for (MessageBean m : ImApi.getInstance().getMessages("33", 10)) {
                if (m.getType() == MessageBean.TYPE_BIG_EMOJI) emoji = m;
            }
            if (emoji == null) Thread.sleep(100);
        }
        assertNotNull(emoji);
        assertEquals("smile", emoji.getContent());
        assertTrue(emoji.isOutgoing());
        BackendStandIn.Recorded request = null;
        for (int i = 0; i < 100 && request == null; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            for (BackendStandIn.Recorded r : backend.requests()) {
                if (r.path.endsWith("/FEED/SEND_MESSAGE") && r.body.contains("receiver=33")) request = r;
            }
            if (request == null) Thread.sleep(100);
        }
        assertNotNull(request);
    }

    @Test
    public void friendListFromTheCloudUpdatesAStoredContact() {
        ContactBean stored = new ContactBean();
        stored.setUserid("22");
        stored.setOwner("701");
        stored.setNickname("Al");
        ContactManager.getInstance().saveOrUpdateContact(stored);

        ContactBean fromCloud = new ContactBean();
        fromCloud.setUserid("22");
        fromCloud.setOwner("701");
        fromCloud.setNickname("Alf");
        ContactManager.getInstance().syncContacts(new java.util.ArrayList<>(java.util.Collections.singletonList(fromCloud)), "701");

        assertEquals("Alf", ContactManager.getInstance().findContactByUserId("22").getNickname());
    }

    @Test
    public void messageIsFoundByTheIdTheServerGaveIt() {
        MessageBean msg = incoming("11", "to recall", "t11");
        msg.setMessageid("m5");
        assertNotNull(MsgManager.getInstance().saveMessage(msg));

        MessageBean found = MsgManager.getInstance().findMessageByMessageId("m5");
        assertNotNull(found);
        assertEquals("to recall", found.getContent());
    }

    private static boolean snippetBecomes(String uid, String snippet) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ContactBean c = ContactManager.getInstance().findContactByUserId(uid);
            if (c != null && snippet.equals(c.getSnippet())) return true;
            Thread.sleep(100);
        }
        return false;
    }
}
