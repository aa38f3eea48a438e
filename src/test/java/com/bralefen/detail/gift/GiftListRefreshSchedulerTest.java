package com.bralefen.detail.gift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import kotlin.ranges.IntRange;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A gift list refresh waits its delay, a newer one replaces it, and it fetches the held lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GiftListRefreshSchedulerTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    private long giftListRequests() {
        return backend.requests().stream().filter(r -> r.path.equals("/Gift/GIFT_LIST")).count();
    }

    @Test
    public void newerAnnouncementReplacesTheWaitingRefresh() throws Exception {
        // Lists that earlier tests left in the shared cache would be fetched too.
        java.util.Map<Integer, GiftListBean> held = new java.util.HashMap<>(GiftBaseCache.LISTS);
        GiftBaseCache.LISTS.clear();
        GiftBaseCache.LISTS.put(7, new GiftListBean());
        GiftListRefreshScheduler scheduler = GiftListRefreshScheduler.getInstance();
        scheduler.scheduleRefresh(new IntRange(30, 30));
        scheduler.scheduleRefresh(new IntRange(2, 2));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, giftListRequests());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        for (int i = 0; i < 100 && giftListRequests() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, giftListRequests());
        GiftBaseCache.LISTS.remove(7);
        GiftBaseCache.LISTS.putAll(held);
    }
}
