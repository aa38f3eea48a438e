package com.qihoo.qchatkit.activity;

import static com.bralefen.standin.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bralefen.manager.EventBusManager;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.saver.SaveExecutor;
import com.qihoo.qchatkit.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The group picture viewer pages through the group's stored pictures (stickers left out), newest
 * first, opens at the tapped message's picture and counts the pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PictureViewerActivityTest {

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

    @Test
    public void opensAtTheTappedPictureAmongTheGroupsPictures() throws Exception {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        // The store that the SDK's login creates; the long link's native core can't log in here.
        Field store = QChatAgent.class.getDeclaredField("mSaveExecutor");
        store.setAccessible(true);
        store.set(QChatAgent.getInstance(), new SaveExecutor());
        try {
            showsTheGroupsPictures();
        } finally {
            store.set(QChatAgent.getInstance(), null);
        }
    }

    @Test
    public void staysOpenWhenAnotherPictureIsTakenBack() throws Exception {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        Field store = QChatAgent.class.getDeclaredField("mSaveExecutor");
        store.setAccessible(true);
        store.set(QChatAgent.getInstance(), new SaveExecutor());
        try {
            long shown = storePicture(31, 100, "https://img.example/1.jpg", "");
            Intent start = new Intent(RuntimeEnvironment.getApplication(), PictureViewerActivity.class)
                    .putExtra(PictureViewerActivity.PARAMS_TYPE, PictureViewerActivity.TYPE_GROUP)
                    .putExtra(PictureViewerActivity.PARAMS_GROUPID, 31L)
                    .putExtra(PictureViewerActivity.PARAMS_MSGID, shown);
            PictureViewerActivity activity = Robolectric.buildActivity(PictureViewerActivity.class, start).setup().get();

            // A picture of another message is taken back; neither has a local copy.
            Message other = new Message();
            ImageMessageBody body = new ImageMessageBody();
            body.setRemoteUrl("https://img.example/9.jpg");
            other.addBody(body);
            EventBusManager.getInstance().getEventBus().post(other);
            assertFalse(activity.isFinishing());
        } finally {
            store.set(QChatAgent.getInstance(), null);
        }
    }

    private void showsTheGroupsPictures() {
        storePicture(31, 100, "https://img.example/1.jpg", "");
        long tapped = storePicture(31, 200, "https://img.example/2.jpg", "");
        storePicture(31, 300, "https://img.example/sticker.gif", "emoji");
        storePicture(31, 400, "https://img.example/3.jpg", "");

        Intent start = new Intent(RuntimeEnvironment.getApplication(), PictureViewerActivity.class)
                .putExtra(PictureViewerActivity.PARAMS_TYPE, PictureViewerActivity.TYPE_GROUP)
                .putExtra(PictureViewerActivity.PARAMS_GROUPID, 31L)
                .putExtra(PictureViewerActivity.PARAMS_MSGID, tapped);
        PictureViewerActivity activity = Robolectric.buildActivity(PictureViewerActivity.class, start).setup().get();

        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.page_num_view)).getText().toString());

        pager.setCurrentItem(2);
        assertEquals("3/3", ((TextView) activity.findViewById(R.id.page_num_view)).getText().toString());

        // A long press on a picture offers to save it.
        pager.getChildAt(0).performLongClick();
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save.isShowing());
        assertNotNull(findText(save.getWindow().getDecorView(), "保存到相册"));
    }
}
