package com.bralefen.detail.refactor.livefeature.proom.linkmic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralefen.detail.refactor.livefeature.proom.bean.LinkPrepareBean;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Applying for the party room's mic with the camera on: the request carries the seat and the camera flags, the answer's link id is kept. */
@RunWith(RobolectricTestRunner.class)
public class LinkMicManagerTest {

    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        File answer = new File(data, "Proom/b.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"linkid\":\"L7\"}}".getBytes(StandardCharsets.UTF_8));
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    @Test
    public void applyWithCameraKeepsTheLinkId() throws Exception {
        final StringBuilder heard = new StringBuilder();
        LinkMicManager manager = new LinkMicManager();
        manager.setRoomId("live5");
        manager.setListener(new LinkMicManager.LinkMicListener() {
            public void onPrepareSuccess(LinkPrepareBean bean) { }
            public void onConnectSuccess(boolean isShangmai, LiveMicLayoutBean bean) { }
            public void onConnectFailed(boolean isShangmai) { }
            public void onApplySuccess() { heard.append("applied"); }
            public void onApplyFailed() { heard.append("failed"); }
            public void onCancelSuccess() { }
            public void onCancelFailed() { }
            public void onError(int errno, String errStr) { }
        });
        manager.applyLink("2", true);
        for (int i = 0; i < 100 && heard.length() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("applied", heard.toString());
        assertTrue(manager.isApplied());
        assertEquals("L7", manager.getLinkId());
        String body = backend.requests().get(0).body;
        assertTrue(body, body.contains("liveid=live5") && body.contains("apply_pos=2") && body.contains("av_flags=3"));
    }
}
