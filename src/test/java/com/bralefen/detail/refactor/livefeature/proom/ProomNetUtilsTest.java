package com.bralefen.detail.refactor.livefeature.proom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import com.lidroid.xutils.BaseBean;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A party-room link request goes to the backend with its settings as form values. */
@RunWith(RobolectricTestRunner.class)
public class ProomNetUtilsTest {

    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        File answer = new File(data, "Proom/b.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), "{\"errno\":0,\"errmsg\":\"\",\"data\":{}}".getBytes(StandardCharsets.UTF_8));
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    @Test
    public void applyForLinkPostsSeatAndFlags() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        ProomNetUtils.applyForLink("room1", "mic9", "3", true, false, -1, "voice", new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean bean) {
            }

            @Override
            public void onFailure(HttpError e, int errno, String msg, BaseBean bean) {
                done.countDown();
            }

            @Override
            public void onResponse(BaseBean bean) {
                done.countDown();
            }
        });
        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            done.await(100, TimeUnit.MILLISECONDS);
        }
        BackendStandIn.Recorded request = backend.requests().get(0);
        assertEquals("/Proom/b", request.path);
        String body = request.body;
        assertTrue(body, body.contains("use_host=N"));
        assertTrue(body, body.contains("liveid=mic9"));
        assertTrue(body, body.contains("apply_pos=3"));
        assertTrue(body, body.contains("room_id=room1"));
        assertTrue(body, body.contains("watched_green_video=0"));
        assertTrue(body, body.contains("is_admin=0"));
        assertTrue(body, !body.contains("av_flags"));
    }
}
