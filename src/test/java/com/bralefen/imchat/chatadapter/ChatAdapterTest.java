package com.bralefen.imchat.chatadapter;

import static com.bralefen.standin.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.detail.Comment.DialogPackageInfoBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.chatadapter.holder.ChatLeftAudioHolder;
import com.bralefen.imchat.imchathelper.CheckRedPacketDetailListener;
import com.bralefen.imchat.imchathelper.ImRedPacketHelper;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightTextHolder;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The private chat list: stored messages become rows of the kind ChatProcessUtil gives them
 * (own text, incoming voice clip), and a red packet's state is asked from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatAdapterTest {

    private static BackendStandIn backend;
    private static File data;

    @BeforeClass
    public static void startBackend() throws Exception {
        data = Files.createTempDirectory("backend").toFile();
        File answer = new File(data, "WALLET/RED_PACKET_DETAIL.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), ("{\"errno\":0,\"errmsg\":\"\",\"data\":{\"status\":2,"
                + "\"receivers\":[{\"uid\":\"9\",\"nickname\":\"Al\",\"amount\":5}]}}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "WALLET/RED_PACKET_OPEN.json").toPath(),
                "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"status\":1}}".getBytes(StandardCharsets.UTF_8));
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    @Before
    public void init() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
    }

    // the customer service account needs no stored contact
    private static MessageBean message(boolean outgoing, int type, String content, String url1) {
        MessageBean m = new MessageBean();
        m.setUid("26398756");
        m.setOutgoing(outgoing);
        m.setType(type);
        m.setContent(content);
        m.setUrl1(url1);
        m.setStatus(1);
        m.setDate(1_000_000L);
        return m;
    }

    /** The chat list's adapter showing the rows that ChatProcessUtil builds from the stored messages. */
    private static ChatAdapter adapterOf(Activity activity, MessageBean... messages) {
        ArrayList<MessageChatEntry> entries = new ArrayList<>();
        for (MessageBean m : messages) {
            entries.add(ChatProcessUtil.buildChatEntry(m, 0L));
        }
        ChatAdapter adapter = new ChatAdapter(0, activity, new ChatAdapterHelp(activity, 0), 1);
        adapter.setMessages(entries);
        return adapter;
    }

    @Test
    public void storedMessagesBecomeRowsOfTheirKind() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<MessageChatEntry> entries = new ArrayList<>();
        entries.add(ChatProcessUtil.buildChatEntry(message(true, 1, "hello", null), 0L));
        entries.add(ChatProcessUtil.buildChatEntry(message(false, 2, "", "{\"encryptUrl\":\"http://127.0.0.1:1/a.amr\",\"duration\":7}"), 0L));
        assertEquals(1, entries.get(0).viewType);
        assertEquals(1, entries.get(0).sendState);
        assertEquals(17, entries.get(1).viewType);

        ChatAdapter adapter = new ChatAdapter(0, activity, new ChatAdapterHelp(activity, 0), 1);
        adapter.setMessages(entries);
        FrameLayout parent = new FrameLayout(activity);

        android.view.View own = adapter.getView(0, null, parent);
        assertTrue(own.getTag() instanceof ChatRightTextHolder);
        assertEquals("hello", ((TextView) own.findViewById(R.id.chat_right_text_textview_chattextcontent)).getText().toString());

        android.view.View voice = adapter.getView(1, null, parent);
        assertTrue(voice.getTag() instanceof ChatLeftAudioHolder);
        assertEquals("7″", ((TextView) voice.findViewById(R.id.chat_left_audio_duration)).getText().toString());
        adapter.release();
    }

    @Test
    public void closingTheChatReleasesTheVoicePlayer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageChatEntry voice = ChatProcessUtil.buildChatEntry(
                message(false, 2, "", "{\"encryptUrl\":\"http://127.0.0.1:1/b.amr\",\"duration\":3}"), 0L);
        voice.audioRead = true;
        File clip = new File(voice.audioInfo.getDownloadPath());
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[]{0});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ArrayList<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ArrayList<MessageChatEntry> entries = new ArrayList<>();
        entries.add(voice);
        ChatAdapter adapter = new ChatAdapter(0, activity, new ChatAdapterHelp(activity, 0), 1);
        adapter.setMessages(entries);
        adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.chat_left_audio_bg).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, players.size());

        adapter.release();
        assertEquals(ShadowMediaPlayer.State.END, org.robolectric.Shadows.shadowOf(players.get(0)).getState());
    }

    @Test
    public void redPacketStateComesFromTheServer() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<DialogPackageInfoBean> got = new AtomicReference<>();
        com.bralefen.imchat.model.ImRedPacketBean packet = ImRedPacketHelper.parse("{\"id\":\"rp1\",\"sender\":\"9\",\"title\":\"hi\"}");
        ImRedPacketHelper.getInstance().checkRedPacketDetail(packet, new CheckRedPacketDetailListener() {
            @Override
            public void onSuccess(DialogPackageInfoBean dialogBean) {
                got.set(dialogBean);
                done.countDown();
            }

            @Override
            public void onFailed() {
                done.countDown();
            }
        });
        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            done.await(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(got.get());
        assertEquals(2, got.get().status);
        assertEquals("Al", got.get().receivers.get(0).nickname);
        BackendStandIn.Recorded last = backend.requests().get(backend.requests().size() - 1);
        assertEquals("/WALLET/RED_PACKET_DETAIL", last.path);
        assertTrue(last.query.contains("id=rp1"));
    }

    /** Tapping the notice that one's own red packet was opened shows who received it. */
    @Test
    public void ownOpenedRedPacketNoticeShowsItsReceivers() throws Exception {
        Activity activity = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        MessageBean opened = message(true, 501, "Al opened your red packet", null);
        opened.setUrl2("{\"id\":\"rp2\",\"sender\":\"9\",\"title\":\"hi\"}");
        ChatAdapter adapter = adapterOf(activity, opened);
        android.view.View row = adapter.getView(0, null, new FrameLayout(activity));
        row.findViewById(R.id.chat_redpackets_tishi_text_textview_chattextcontent).performClick();
        for (int i = 0; i < 100 && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof com.bralefen.imchat.redpacket.SubsisiaryRedPacketDialog);
        assertTrue(shown.isShowing());
        assertNotNull(findText(shown.getWindow().getDecorView(), "Al 领取了 5"));
        boolean asked = false;
        for (BackendStandIn.Recorded r : backend.requests()) {
            asked |= r.path.equals("/WALLET/RED_PACKET_DETAIL") && r.query.contains("id=rp2");
        }
        assertTrue(asked);
        adapter.release();
    }

    /** Tapping one's own stored picture opens it over the whole screen; a tap there closes it. */
    @Test
    public void ownStoredPictureOpensFullScreen() throws Exception {
        if (!com.facebook.drawee.backends.pipeline.Fresco.hasBeenInitialized()) {
            com.facebook.drawee.backends.pipeline.Fresco.initialize(RuntimeEnvironment.getApplication());
        }
        File picture = File.createTempFile("pic", ".jpg");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageBean image = message(true, 3, "[图片]", picture.getPath());
        image.setUrl2("{\"width\":640,\"height\":480}");
        ChatAdapter adapter = adapterOf(activity, image);
        android.view.View row = adapter.getView(0, null, new FrameLayout(activity));
        row.findViewById(R.id.chat_rightimage_layout_imagezhezhao).performClick();

        android.content.Intent open = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.bralefen.picturecreate.ImChatPhotoView.class.getName(), open.getComponent().getClassName());
        assertEquals(picture.getPath(), open.getStringExtra("originalUrl"));
        com.bralefen.picturecreate.ImChatPhotoView photo =
                Robolectric.buildActivity(com.bralefen.picturecreate.ImChatPhotoView.class, open).setup().get();
        com.facebook.drawee.view.SimpleDraweeView shown = (com.facebook.drawee.view.SimpleDraweeView)
                ((android.view.ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(String.valueOf(shown.getController()).contains("file://" + picture.getPath()));
        shown.performClick();
        assertTrue(photo.isFinishing());
        adapter.release();
    }

    /** A long press on a received text offers copy and delete; copy puts the text on the clipboard. */
    @Test
    public void longPressOnAReceivedTextOffersCopyAndDelete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatAdapter adapter = adapterOf(activity, message(false, 1, "see you at nine", null));
        android.view.View row = adapter.getView(0, null, new FrameLayout(activity));
        row.findViewById(R.id.chat_left_text_textview_chattextcontent).performLongClick();

        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof com.bralefen.imchat.imchatview.ChatMsgMoreDialog);
        assertTrue(menu.isShowing());
        android.view.View items = menu.getWindow().getDecorView();
        assertNotNull(findText(items, "删除"));
        assertEquals(null, findText(items, "撤回"));
        findText(items, "复制").performClick();
        assertTrue(!menu.isShowing());
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("see you at nine", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        adapter.release();
    }

    /** The own text row hands its long press to the adapter too: a text still being sent can also be withdrawn. */
    @Test
    public void longPressOnAnOwnSendingTextAlsoOffersWithdraw() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageBean sending = message(true, 1, "on my way", null);
        sending.setStatus(0);
        ChatAdapter adapter = adapterOf(activity, sending);
        android.view.View row = adapter.getView(0, null, new FrameLayout(activity));
        row.findViewById(R.id.chat_right_text_textview_chattextcontent).performLongClick();

        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof com.bralefen.imchat.imchatview.ChatMsgMoreDialog);
        assertTrue(menu.isShowing());
        android.view.View items = menu.getWindow().getDecorView();
        assertNotNull(findText(items, "复制"));
        assertNotNull(findText(items, "撤回"));
        adapter.release();
    }

    /** The failed icon of an own text asks to send it again; the pengpeng notice's card opens the other user's page. */
    @Test
    public void ownFailedTextOffersResendAndPengpengCardOpensTheUser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageBean failed = message(true, 1, "lost", null);
        failed.setStatus(2);
        MessageBean pengpeng = message(false, 10, "", null);
        pengpeng.setTextjson("{\"uid\":\"777\",\"nickname\":\"Bo\"}");
        ChatAdapter adapter = adapterOf(activity, failed, pengpeng);
        FrameLayout parent = new FrameLayout(activity);

        adapter.getView(0, null, parent).findViewById(R.id.chat_right_text_imageview_sendfail).performClick();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof com.bralefen.dialog.CustomDialogNew);
        assertNotNull(findText(ask.getWindow().getDecorView(), "重发该消息？"));

        adapter.getView(1, null, parent).findViewById(R.id.pengpeng_content_container).performClick();
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.bralefen.profile.ta.PersonalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("777", opened.getStringExtra(com.bralefen.profile.ta.PersonalActivity.EXTRA_USER_ID));
        adapter.release();
    }

    /** The own avatar beside an own text opens the user's own page, as on the other own rows. */
    @Test
    public void ownAvatarOfATextOpensTheOwnPage() {
        com.bralefen.user.UserUtilsLite.accountPrefs().edit().putString(com.bralefen.user.UserUtilsLite.KEY_UID, "501").commit();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatAdapter adapter = adapterOf(activity, message(true, 1, "hi", null));
        android.view.View avatar = adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.chat_right_text_imageview_userpic);
        avatar.performClick();
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.bralefen.profile.ta.PersonalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("501", opened.getStringExtra(com.bralefen.profile.ta.PersonalActivity.EXTRA_USER_ID));
        adapter.release();
    }

    /** The sender's avatar beside a pengpeng notice opens the sender's page, as on the other incoming rows. */
    @Test
    public void senderAvatarOfAPengpengNoticeOpensTheSender() throws Exception {
        com.bralefen.user.UserUtilsLite.accountPrefs().edit().putString(com.bralefen.user.UserUtilsLite.KEY_UID, "501").commit();
        com.bralefen.imchat.ImTestStore.freshDatabase(RuntimeEnvironment.getApplication());
        com.bralefen.imchat.bean.ContactBean sender = new com.bralefen.imchat.bean.ContactBean();
        sender.setUserid("612");
        sender.setOwner("501");
        com.bralefen.manager.DbManager.getInstance().save(sender);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageBean pengpeng = message(false, 10, "", null);
        pengpeng.setUid("612");
        pengpeng.setTextjson("{\"uid\":\"777\",\"nickname\":\"Bo\"}");
        ChatAdapter adapter = adapterOf(activity, pengpeng);
        adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.chat_avatar).performClick();
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.bralefen.profile.ta.PersonalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("612", opened.getStringExtra(com.bralefen.profile.ta.PersonalActivity.EXTRA_USER_ID));
        adapter.release();
    }

    /** Tapping a received red packet that nobody opened yet offers to open it, which asks the server. */
    @Test
    public void receivedRedPacketOpensThroughTheServer() throws Exception {
        File detail = new File(data, "WALLET/RED_PACKET_DETAIL.json");
        byte[] kept = Files.readAllBytes(detail.toPath());
        Files.write(detail.toPath(), "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"status\":0,\"receivers\":[]}}"
                .getBytes(StandardCharsets.UTF_8));
        try {
            Activity activity = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
            MessageBean packet = message(false, 5, "[红包]", null);
            packet.setUrl2("{\"id\":\"rp3\",\"sender\":\"26398756\",\"title\":\"Happy new year\"}");
            ChatAdapter adapter = adapterOf(activity, packet);
            android.view.View row = adapter.getView(0, null, new FrameLayout(activity));
            row.findViewById(R.id.chat_left_redpacket_contentlayout).performClick();
            for (int i = 0; i < 100 && !(org.robolectric.shadows.ShadowDialog.getLatestDialog()
                    instanceof com.bralefen.imchat.redpacket.OpenRedPackrtView); i++) {
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            android.app.Dialog open = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(open instanceof com.bralefen.imchat.redpacket.OpenRedPackrtView);
            android.view.View sheet = open.getWindow().getDecorView();
            assertNotNull(findText(sheet, "Happy new year"));
            findText(sheet, "开").performClick();
            for (int i = 0; i < 100 && open.isShowing(); i++) {
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            assertTrue(!open.isShowing());
            BackendStandIn.Recorded last = backend.requests().get(backend.requests().size() - 1);
            assertEquals("/WALLET/RED_PACKET_OPEN", last.path);
            assertTrue(last.body.contains("id=rp3"));
            adapter.release();
        } finally {
            Files.write(detail.toPath(), kept);
        }
    }
}
