package com.bralefen.detail.refactor.livefeature.proom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomNormalListDialog;
import com.bralefen.detail.refactor.livefeature.proom.linkmic.LinkMicGroup;
import com.bralefen.detail.refactor.livefeature.proom.linkmic.LinkMicUpDialog;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A viewer of a party room and its mic: an up-mic invite shows with its ten-second countdown
 * (standard layout) and the room waits, rejecting it cancels that link at the server; the mic
 * list shows when the room's mic is locked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProomWatchGroupTest {

    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        File answer = new File(data, "Proom/c.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), "{\"errno\":0,\"errmsg\":\"\",\"data\":{}}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "Proom/GET_MIC_LIST.json").toPath(),
                "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"status\":3,\"prinfo\":{\"prname\":\"周五电台\"},\"list\":[]}}".getBytes(StandardCharsets.UTF_8));
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    @Test
    public void rejectingAnUpMicInviteCancelsTheLink() throws Exception {
        BaseApplication.init(ApplicationProvider.getApplicationContext());
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinkMicGroup linkMicGroup = new LinkMicGroup();
        linkMicGroup.initLinkMic(null);
        linkMicGroup.setGroupListener(new RoomListener(activity));
        linkMicGroup.setLiveId("live5");
        ProomWatchGroup watchGroup = new ProomWatchGroup();
        watchGroup.setLiveId("live5");
        watchGroup.setLinkMicGroup(linkMicGroup);

        PRoomLinkBean invite = new PRoomLinkBean();
        invite.liveid = "live5";
        invite.linkid = "L7";
        invite.pname = "周五电台";
        invite.link = new LiveMicLayoutBean();
        invite.link.layout_mode = 1;
        invite.link.contents = new ArrayList<>();
        watchGroup.handleLinkInvite(invite);

        LinkMicUpDialog dialog = (LinkMicUpDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("周五电台", ((TextView) dialog.findViewById(R.id.msg_title)).getText().toString());
        assertEquals("拒绝(10)", ((TextView) dialog.findViewById(R.id.cancel)).getText().toString());
        assertTrue(watchGroup.isBusy());

        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(watchGroup.isBusy());
        String body = "";
        for (int i = 0; i < 100 && body.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            for (BackendStandIn.Recorded request : backend.requests()) {
                if (request.path.endsWith("/Proom/c")) {
                    body = request.body;
                }
            }
            Thread.sleep(50);
        }
        assertTrue(body, body.contains("linkid=L7"));
        linkMicGroup.onDestroy();
    }

    @Test
    public void theMicListShowsALockedMic() throws Exception {
        BaseApplication.init(ApplicationProvider.getApplicationContext());
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(ApplicationProvider.getApplicationContext());
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PRoomNormalListDialog dialog = new PRoomNormalListDialog(activity, null);
        dialog.showForRoom("r1");
        TextView apply = dialog.findViewById(R.id.proom_apply);
        for (int i = 0; i < 100 && apply.isEnabled(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("麦序已锁", apply.getText().toString());
        assertFalse(apply.isEnabled());
        assertEquals("周五电台", ((TextView) dialog.findViewById(R.id.proom_title)).getText().toString());
        dialog.dismiss();
    }

    /** The room around the group: its activity; a user who may link. */
    private static class RoomListener implements LinkMicGroup.LinkMicGroupListener {
        private final Activity activity;

        RoomListener(Activity activity) {
            this.activity = activity;
        }

        public void onUserSelected(String uid, String displayUid, String verifiedName, String upname, AuchorBean payload) { }
        public void onLinkActiveChanged(boolean active) { }
        public void onLinkStarted() { }
        public void refreshLinkUi() { }
        public void setRequestPending(boolean isPending) { }
        public void onAnchorClicked(AuchorBean auchorBean) { }
        public Activity getActivity() { return activity; }
        public void onLinkUserRemoved(String uid) { }
        public void onMicStateChanged(boolean isShangmai) { }
        public void onShangmaiStateChanged(boolean isShangmai) { }
        public void onShangmaiEnd() { }
        public boolean canLink() { return true; }
        public void onRequestCancelled(String uid) { }
        public void onRequestAccepted(String uid) { }
        public void onLayoutRefreshed() { }
        public void onVideoLayoutChanged() { }
        public boolean canExitRoom() { return true; }
    }
}
