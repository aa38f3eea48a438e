package com.utils.thread;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseThreadExTest {

    @Test
    public void clearingEventReplacesPendingEventsOfItsIdAndSyncEventWaits() {
        BaseThreadEx thread = new BaseThreadEx();
        thread.start();
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch gate = new CountDownLatch(1);
        thread.AsyncQueueEvent(0, () -> {
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        thread.AsyncQueueEvent(1, () -> ran.add("old frame"));
        thread.AsyncQueueEvent(2, () -> ran.add("other"));
        thread.AsyncQueueClearEvent(1, () -> ran.add("new frame"));
        gate.countDown();

        int ret = thread.SyncQueueEvent(3, () -> ran.add("sync"));

        assertEquals(0, ret);
        assertEquals(List.of("other", "new frame", "sync"), new ArrayList<>(ran));
        thread.release();
        assertEquals(-1, thread.SyncQueueEvent(4, () -> ran.add("after release")));
    }
}
