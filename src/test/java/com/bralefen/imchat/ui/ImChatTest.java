package com.bralefen.imchat.ui;

import static com.bralefen.standin.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.imchat.ImTestStore;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.api2.ImSessionManager;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.face.faceview.FaceView;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.main.MainActivity;
import com.bralefen.main.message.chatlist.ChatListItemFragment;
import com.bralefen.network.HttpClientNative;
import com.bralefen.profile.watchhistory.helper.WatchHistoryHelperImpl;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import com.bralefen.user.UserUtilsLite;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The chat screen: the message tab of the main screen lists a stored conversation, its row opens
 * the chat screen with the stored messages, and a typed message goes to the server through the
 * chat manager and is shown. Its emoji panel puts a tapped emoji's tag into the input, and the
 * panel's delete cell takes the whole tag out again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImChatTest {

    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        File answer = new File(data, "FEED/SEND_TEXT.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"messageid\":\"m91\"}}".getBytes(StandardCharsets.UTF_8));
        File report = new File(data, "Other/REPORT_PROBLEMS.json");
        report.getParentFile().mkdirs();
        Files.write(report.toPath(), "{\"errno\":0,\"errmsg\":\"\",\"data\":{}}".getBytes(StandardCharsets.UTF_8));
        backend = TestBackend.start(data);
        // Calls that earlier tests left waiting would hold the client's places for this host.
        HttpClientNative.getInstance().getClient().dispatcher().cancelAll();
        HttpClientNative.getInstance().getClient().connectionPool().evictAll();
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    private Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(UserUtilsLite.PREFS, 0).edit().putString(UserUtilsLite.KEY_UID, "701").commit();
        ImTestStore.freshDatabase(app);
        BaseApplication.init(app);
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(app);
        freeMainThreadPoster();
        shadowOf(app).grantPermissions(new PermissionManager().getDeniedPermissions(app).toArray(new String[0]));
    }

    /**
     * The event bus hands events to the main thread through one handler, which stays marked busy
     * when an earlier test's main looper was cleared before it ran; such a bus holds every later
     * event. Its stale events are dropped and it is free again.
     */
    private static void freeMainThreadPoster() throws Exception {
        Object bus = com.bralefen.manager.EventBusManager.getInstance().getEventBus();
        java.lang.reflect.Field posterField = bus.getClass().getDeclaredField("mainThreadPoster");
        posterField.setAccessible(true);
        Object poster = posterField.get(bus);
        if (poster == null) return;
        java.lang.reflect.Field active = poster.getClass().getDeclaredField("handlerActive");
        active.setAccessible(true);
        if (!active.getBoolean(poster)) return;
        java.lang.reflect.Field queueField = poster.getClass().getDeclaredField("queue");
        queueField.setAccessible(true);
        Object queue = queueField.get(poster);
        for (String end : new String[]{"head", "tail"}) {
            java.lang.reflect.Field f = queue.getClass().getDeclaredField(end);
            f.setAccessible(true);
            f.set(queue, null);
        }
        active.setBoolean(poster, false);
    }

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(done.call());
    }

    private void storeConversation() throws Exception {
        MessageBean incoming = new MessageBean();
        incoming.setUid("188");
        incoming.setOwner("701");
        incoming.setContent("see you at nine");
        incoming.setType(1);
        incoming.setTraceid("t188");
        incoming.setSeqid("t188|s");
        incoming.setDate(System.currentTimeMillis());
        MessageBean saved = ImApi.getInstance().saveGiftMessage(incoming);
        ContactBean contact = new ContactBean();
        contact.setUserid("188");
        contact.setOwner("701");
        contact.setNickname("Bo");
        contact.setFollowed(true);
        ImApi.getInstance().saveContactWithMessage(contact, saved, false, false);
        final CountDownLatch ready = new CountDownLatch(1);
        ImSessionManager.INSTANCE.onLogin(WatchHistoryHelperImpl.INSTANCE, () -> {
            ready.countDown();
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(ready.await(10, TimeUnit.SECONDS));
    }

    /** Stores user 189 (Cy) as a contact whose last message is last, signs the chat in and opens the chat with Cy. */
    private ImChatActivity openChatWithCy(MessageBean last) throws Exception {
        ContactBean contact = new ContactBean();
        contact.setUserid("189");
        contact.setOwner("701");
        contact.setNickname("Cy");
        ImApi.getInstance().saveContactWithMessage(contact, last, false, false);
        final CountDownLatch ready = new CountDownLatch(1);
        ImSessionManager.INSTANCE.onLogin(WatchHistoryHelperImpl.INSTANCE, () -> {
            ready.countDown();
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(ready.await(10, TimeUnit.SECONDS));
        Intent open = new Intent(app, ImChatActivity.class);
        open.putExtra("showType", 3);
        open.putExtra("receiverUid", "189");
        return Robolectric.buildActivity(ImChatActivity.class, open).setup().get();
    }

    @Test
    public void messageTabRowOpensTheChatWithItsMessages_aTypedMessageIsSentAndShown() throws Exception {
        storeConversation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.switchToTab(2);
        ChatListItemFragment tab = (ChatListItemFragment) main.getCurrentFragment();
        final View list = tab.requireView();
        idleUntil(() -> findText(list, "Bo") != null);
        View row = findText(list, "Bo");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ImChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("188", open.getStringExtra("receiverUid"));

        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class, open).setup().get();
        final View screen = chat.getWindow().getDecorView();
        idleUntil(() -> findText(screen, "see you at nine") != null);

        EditText input = screen.findViewById(com.bralefen.R.id.chatactivity_edittext_input);
        input.setText("on my way");
        screen.findViewById(com.bralefen.R.id.chatactivity_button_send).performClick();
        MessageBean sent = null;
        for (int i = 0; i < 200 && sent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (MessageBean m : ImApi.getInstance().getMessages("188", 10)) {
                // status is written before the messageid (two updates), so wait for both
                if (m.isOutgoing() && "on my way".equals(m.getContent()) && m.getStatus() == 1
                        && m.getMessageid() != null) sent = m;
            }
            if (sent == null) Thread.sleep(100);
        }
        assertNotNull(sent);
        assertEquals("m91", sent.getMessageid());
        boolean asked = false;
        for (BackendStandIn.Recorded r : backend.requests()) {
            asked |= r.path.endsWith("/FEED/SEND_TEXT") && r.body.contains("text=on%20my%20way");
        }
        assertTrue(asked);
        idleUntil(() -> findText(screen, "on my way") != null);
        assertEquals("", input.getText().toString());
    }

    @Test
    public void theRoomBarsChatOpensAsHighAsAsked() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImChatDialog dialog = ImChatDialog.showDialog(189L, host, 480);
        assertEquals(480, dialog.getWindow().getAttributes().height);
        dialog.dismiss();
    }

    @Test
    public void emojiPanelPutsATappedEmojiIntoTheInput_itsDeleteCellTakesTheWholeTagOut() throws Exception {
        Intent open = new Intent(app, ImChatActivity.class);
        open.putExtra("showType", 3);
        open.putExtra("receiverUid", "77");
        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class, open).setup().get();
        View screen = chat.getWindow().getDecorView();
        screen.findViewById(com.bralefen.R.id.chatactivity_imagebutton_keybroadface).performClick();
        FaceView panel = screen.findViewById(com.bralefen.R.id.chatactivity_emoji_layout);
        final ViewPager pager = panel.findViewById(com.bralefen.R.id.m);
        idleUntil(() -> pager.getChildCount() > 0);
        GridView page = (GridView) pager.getChildAt(0);
        EmojiModel first = (EmojiModel) page.getAdapter().getItem(0);
        EditText input = screen.findViewById(com.bralefen.R.id.chatactivity_edittext_input);
        input.setText("hi");
        input.setSelection(2);
        page.performItemClick(null, 0, 0);
        assertEquals("hi" + first.code, input.getText().toString());

        int last = page.getAdapter().getCount() - 1;
        assertEquals(com.bralefen.R.drawable.emoji_delete, ((EmojiModel) page.getAdapter().getItem(last)).resId);
        page.performItemClick(null, last, last);
        assertEquals("hi", input.getText().toString());
    }

    private static MessageBean stored(boolean outgoing, int type, String content, String url1, String url2, long date) {
        MessageBean m = new MessageBean();
        m.setUid("189");
        m.setOwner("701");
        m.setOutgoing(outgoing);
        m.setType(type);
        m.setContent(content);
        m.setUrl1(url1);
        m.setUrl2(url2);
        m.setStatus(1);
        m.setTraceid("t" + date);
        m.setSeqid("t" + date + "|s");
        m.setDate(date);
        return m;
    }

    /** Every row of the screen's message list, by the class of the holder that drew it. */
    private static java.util.Map<String, View> rowsOf(View view) {
        java.util.Map<String, View> rows = new java.util.HashMap<>();
        if (view instanceof android.widget.ListView) {
            android.widget.ListView list = (android.widget.ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (row != null && row.getTag() != null) rows.put(row.getTag().getClass().getSimpleName(), row);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows.putAll(rowsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return rows;
    }

    /**
     * Stored messages of the other kinds come up in the chat screen as their own rows: a voice
     * clip with its length, a card with its title, a big emoji with its animation, a gift with its
     * description, a sent picture with its file, and a text that the server refused with the
     * server's reason.
     */
    @Test
    public void eachStoredKindShowsAsItsRow() throws Exception {
        com.bralefen.imchat.face.facehelper.EmojiHelper.getInstance().initLayout();
        long t = System.currentTimeMillis() - 60_000;
        ImApi.getInstance().saveGiftMessage(stored(false, 2, "", "{\"encryptUrl\":\"http://127.0.0.1:1/a.amr\",\"duration\":7}", null, t));
        ImApi.getInstance().saveGiftMessage(stored(false, 13, "{\"title\":\"Star of the week\",\"content\":\"You made the list\"}", null, null, t + 1));
        ImApi.getInstance().saveGiftMessage(stored(true, 8, "[smile]", null, null, t + 2));
        ImApi.getInstance().saveGiftMessage(stored(true, 6, "", null, "{\"icon\":\"http://127.0.0.1:1/g.png\",\"property\":{\"desc\":\"a rose!!\"}}", t + 3));
        ImApi.getInstance().saveGiftMessage(stored(true, 3, "", "/sdcard/DCIM/p.jpg", null, t + 4));
        MessageBean refused = stored(true, 1, "buy now", null, null, t + 5);
        refused.setStatus(2);
        refused.setErrorcode(1639);
        refused.setDesc("Links are not allowed");
        ImChatActivity chat = openChatWithCy(ImApi.getInstance().saveGiftMessage(refused));
        final View screen = chat.getWindow().getDecorView();
        idleUntil(() -> rowsOf(screen).size() >= 6);
        java.util.Map<String, View> rows = rowsOf(screen);

        assertEquals("7″", ((TextView) rows.get("ChatLeftAudioHolder").findViewById(com.bralefen.R.id.chat_left_audio_duration)).getText().toString());
        assertNotNull(findText(rows.get("ChatLeftCardHolder"), "Star of the week"));
        assertTrue(((com.facebook.drawee.view.SimpleDraweeView) rows.get("ChatRightGIFHolder")
                .findViewById(com.bralefen.R.id.chat_right_biggif_gifimageview)).hasController());
        assertNotNull(findText(rows.get("ChatRightGiftHolder"), "a rose"));
        assertTrue(((com.facebook.drawee.view.SimpleDraweeView) rows.get("ChatRightImageHolder")
                .findViewById(com.bralefen.R.id.chat_rightimage_aimple_animated)).hasController());
        assertNotNull(findText(rows.get("ChatRightTextHolder"), "Links are not allowed"));
    }

    /**
     * A block-and-report tip in the chat: its report link opens the report dialog, and a reason
     * tapped there is sent to the server for the chat's user.
     */
    @Test
    public void reportLinkOfTheBlockTipOpensTheReportDialog_aReasonIsSentForThatUser() throws Exception {
        com.bralefen.imchat.face.facehelper.EmojiHelper.getInstance().initLayout();
        ImChatActivity chat = openChatWithCy(ImApi.getInstance().saveGiftMessage(
                stored(false, 101, "你可以拉黑或举报对方", null, null, System.currentTimeMillis())));
        final View screen = chat.getWindow().getDecorView();
        idleUntil(() -> rowsOf(screen).containsKey("LaHeiTiShiHolder"));
        TextView text = findText(rowsOf(screen).get("LaHeiTiShiHolder"), "你可以拉黑或举报对方");
        android.text.Spanned spans = (android.text.Spanned) text.getText();
        for (android.text.style.ClickableSpan link : spans.getSpans(0, spans.length(), android.text.style.ClickableSpan.class)) {
            if ("举报".equals(spans.subSequence(spans.getSpanStart(link), spans.getSpanEnd(link)).toString())) link.onClick(text);
        }

        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof com.bralefen.dialog.ReportDialog && dialog.isShowing());
        findText(dialog.getWindow().getDecorView(), "广告").performClick();
        // the chat screen itself tells the same address of the user on resume, without a reason
        idleUntil(() -> backend.requests().stream().filter(r -> r.path.endsWith("/Other/REPORT_PROBLEMS")).count() == 2);
        BackendStandIn.Recorded sent = backend.requests().stream().filter(r -> r.path.endsWith("/Other/REPORT_PROBLEMS")).skip(1).findFirst().get();
        assertEquals("POST", sent.method);
        assertTrue(sent.body, sent.body.contains("uid=189") && sent.body.contains("reason=%E5%B9%BF%E5%91%8A"));
        idleUntil(() -> "举报已提交".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
    }

    /** The camera button takes a photo through the camera app and sends it as an image message. */
    @Test
    public void cameraButtonSendsTheTakenPhoto() throws Exception {
        Intent open = new Intent(app, ImChatActivity.class);
        open.putExtra("showType", 3);
        open.putExtra("receiverUid", "78");
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class, open).setup().get();
        chat.findViewById(com.bralefen.R.id.chatactivity_button_camera).performClick();
        Intent take = shadowOf(chat).getNextStartedActivity();
        assertEquals(com.bralefen.imchat.pickimage.TakePicActivity.class.getName(), take.getComponent().getClassName());
        assertEquals("78", take.getStringExtra("uid"));

        com.bralefen.imchat.pickimage.TakePicActivity taker =
                Robolectric.buildActivity(com.bralefen.imchat.pickimage.TakePicActivity.class, take).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(taker).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((android.net.Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(taker).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(taker.isFinishing());
        idleUntil(() -> {
            for (MessageBean m : ImApi.getInstance().getMessages("78", 10)) {
                if (m.getType() == MessageBean.TYPE_IMAGE && photo.getPath().equals(m.getUrl1()) && m.isOutgoing()) return true;
            }
            return false;
        });
    }
}
