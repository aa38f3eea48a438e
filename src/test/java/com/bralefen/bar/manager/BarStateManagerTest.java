package com.bralefen.bar.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.bar.bean.UserConfig;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bar user's own state as Bar/USER_CONFIG answers it, kept by BarStateManager. */
@RunWith(RobolectricTestRunner.class)
public class BarStateManagerTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        File answer = new File(data, "Bar/USER_CONFIG.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), ("{\"errno\":0,\"errmsg\":\"\",\"data\":{\"uid\":\"u1\",\"suid\":\"s1\","
                + "\"wine_rate\":35,\"heart_num\":12,\"uncheck_num\":4,\"card_num\":2,\"open_video\":1,"
                + "\"voice_status\":1,\"voice_topic\":{\"id\":\"t7\",\"topic\":\"hi\"}}}").getBytes(StandardCharsets.UTF_8));
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    @Test
    public void userConfigAnswerBecomesTheBarState() throws Exception {
        final AtomicReference<UserConfig> loaded = new AtomicReference<>();
        BarStateManager.getInstance().refreshState(new BarStateManager.OnStateListener() {
            @Override
            public void onStateLoaded(UserConfig userConfig) {
                loaded.set(userConfig);
            }

            @Override
            public void onStateError() {
            }
        });
        long end = System.currentTimeMillis() + 10_000;
        while (loaded.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        UserConfig config = loaded.get();
        assertNotNull(config);
        assertEquals("t7", config.voice_topic.id);
        BarStateManager state = BarStateManager.getInstance();
        assertEquals("s1", state.getSuid());
        assertEquals(35, state.getWineRateOrZero());
        assertEquals(4, state.getUncheckNum());
        assertEquals(2, state.getCardNum());
        assertTrue(state.canShowCamera());
        assertEquals(12, BarHeartManager.getTodayHeart());
        BackendStandIn.Recorded sent = backend.requests().stream()
                .filter(r -> r.path.equals("/Bar/USER_CONFIG")).findFirst().get();
        assertEquals("POST", sent.method);
        assertTrue(sent.body, sent.body.contains("token="));
    }
}
