package com.utils.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

    @Test
    public void clearingEventOfTheSameIdLeavesQueuedSyncEventToRun() throws InterruptedException {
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
        int[] ret = {-2};
        Thread caller = new Thread(() -> ret[0] = thread.SyncQueueEvent(1, () -> ran.add("sync")));
        caller.setDaemon(true);
        caller.start();
        while (caller.getState() != Thread.State.WAITING && caller.isAlive()) {
            Thread.sleep(1);
        }
        thread.AsyncQueueClearEvent(1, () -> ran.add("frame"));
        gate.countDown();
        caller.join(5000);

        assertFalse(caller.isAlive());
        assertEquals(0, ret[0]);
        assertEquals(List.of("sync", "frame"), new ArrayList<>(ran));
        thread.release();
    }
}
