package com.bralefen.virtualimage.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The goods list comes from the backend, is kept, and maps goods to their resource units. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VirtualGoodsListManagerTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        File answer = new File(data, "VirtualImage/GOODS_LIST.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), ("{\"errno\":0,\"errmsg\":\"\",\"data\":{\"goodsList\":"
                + "[{\"goodsId\":\"g7\",\"unit\":\"hat_red\"},{\"goodsId\":\"g8\"}]}}").getBytes(StandardCharsets.UTF_8));
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    @Test
    public void fetchedListMapsGoodsToUnits() throws Exception {
        AtomicBoolean success = new AtomicBoolean();
        VirtualGoodsListManager.requestGoodsList(new VirtualGoodsListManager.UpdataStateListener() {
            @Override
            public void onSuccess() {
                success.set(true);
            }

            @Override
            public void onFailed() {
            }
        });
        for (int i = 0; i < 100 && !success.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(success.get());
        assertEquals("/VirtualImage/GOODS_LIST", backend.requests().get(0).path);
        assertEquals("hat_red", VirtualGoodsListManager.getInstance().getResourceName("g7"));
        assertEquals(null, VirtualGoodsListManager.getInstance().getResourceName("g8"));
    }
}
