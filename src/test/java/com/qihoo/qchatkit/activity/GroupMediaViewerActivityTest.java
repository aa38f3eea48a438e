package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.VideoMessageBody;
import com.qihoo.qchat.saver.SaveExecutor;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.view.GroupVideoView;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The group media viewer pages through the group's stored pictures and videos (stickers left out)
 * and opens at the tapped one; a host sees the pictures only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupMediaViewerActivityTest {

    private Field store;

    @Before
    public void setUp() throws Exception {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        // What the app's SDK helper does before a player is made (the helper is not in the build).
        QHVCSdk.getInstance().init(new QHVCSdkConfig.Builder(RuntimeEnvironment.getApplication()).setAppId("YOUR_APP_ID").build());
        // The store that the SDK's login creates; the long link's native core can't log in here.
        store = QChatAgent.class.getDeclaredField("mSaveExecutor");
        store.setAccessible(true);
        store.set(QChatAgent.getInstance(), new SaveExecutor());
    }

    @After
    public void tearDown() throws Exception {
        store.set(QChatAgent.getInstance(), null);
    }

    private static long storePicture(long groupId, long time, String url, String picType) {
        Message m = new Message();
        m.setConversationId(groupId);
        m.setMsgTime(time);
        m.setType(Message.Type.IMAGE);
        ImageMessageBody body = new ImageMessageBody();
        body.setRemoteUrl(url);
        body.setPic_type(picType);
        m.addBody(body);
        return QChatAgent.getInstance().getSaveExecutor().saveMessage(m);
    }

    private static long storeVideo(long groupId, long time) {
        Message m = new Message();
        m.setConversationId(groupId);
        m.setMsgTime(time);
        m.setType(Message.Type.VIDEO);
        m.addBody(new VideoMessageBody("{\"remoteUrl\":\"https://video.example/1.mp4\",\"cover\":\"https://img.example/c.jpg\",\"duration\":5000}"));
        return QChatAgent.getInstance().getSaveExecutor().saveMessage(m);
    }

    private static ViewPager open(long groupId, long msgId, boolean host) throws InterruptedException {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupMediaViewerActivity.class)
                .putExtra(GroupMediaViewerActivity.PARAMS_TYPE, GroupMediaViewerActivity.TYPE_GROUP)
                .putExtra(GroupMediaViewerActivity.PARAMS_GROUPID, groupId)
                .putExtra(GroupMediaViewerActivity.PARAMS_MSGID, msgId)
                .putExtra(GroupMediaViewerActivity.PARAMS_ISZHUBO, host);
        GroupMediaViewerActivity activity = Robolectric.buildActivity(GroupMediaViewerActivity.class, start).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The messages are read on a worker and handed to the pager on the main thread.
        for (int i = 0; i < 100 && pager.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return pager;
    }

    @Test
    public void pagesThroughTheGroupsPicturesAndVideos() throws Exception {
        storePicture(41, 100, "https://img.example/1.jpg", "");
        long video = storeVideo(41, 200);
        storePicture(41, 300, "https://img.example/dice.gif", "dice");
        storePicture(41, 400, "https://img.example/2.jpg", "");

        ViewPager pager = open(41, video, false);

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        View page = pager.getChildAt(0) instanceof GroupVideoView ? pager.getChildAt(0) : null;
        for (int i = 0; page == null && i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof GroupVideoView) {
                page = pager.getChildAt(i);
            }
        }
        assertTrue("the tapped video has a video page", page != null);
        // The video page opens on its cover with the big play button, controls hidden.
        GroupVideoView videoPage = (GroupVideoView) page;
        assertEquals(View.VISIBLE, videoPage.videoCoverView.getVisibility());
        assertEquals(View.VISIBLE, videoPage.bigPlayBtn.getVisibility());
        assertEquals(View.GONE, videoPage.controlLayout.getVisibility());
    }

    @Test
    public void aHostSeesThePicturesOnly() throws Exception {
        long picture = storePicture(42, 100, "https://img.example/1.jpg", "");
        storeVideo(42, 200);

        ViewPager pager = open(42, picture, true);

        assertEquals(1, pager.getAdapter().getCount());
    }
}
