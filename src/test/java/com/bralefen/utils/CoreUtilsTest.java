package com.bralefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.engine.logfile.LogManagerLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The runtime core: the file log, toasts, background jobs and version order. */
@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    @Test
    public void logLineIsWrittenToTodaysFile() throws Exception {
        LogManagerLite.getInstance().log("CoreTest", "line one");
        assertTrue(LogManagerLite.getInstance().flush(2000));
        String text = new String(Files.readAllBytes(LogManagerLite.getInstance().getCurrentLogFile().toPath()),
                StandardCharsets.UTF_8);
        assertTrue(text, text.contains("CoreTest: line one"));
    }

    @Test
    public void toastShowsTextAndSkipsEmptyText() {
        Context context = ApplicationProvider.getApplicationContext();
        ToastUtils.showToast(context, "");
        assertNull(ShadowToast.getLatestToast());
        ToastUtils.showToast(context, com.bralefen.R.string.app_name);
        assertEquals(context.getString(com.bralefen.R.string.app_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jobResultArrivesOnMainThread() throws Exception {
        AtomicReference<String> worker = new AtomicReference<>();
        AtomicReference<Thread> completedOn = new AtomicReference<>();
        JobWorker.submit_IO(new JobWorker.Task<String>() {
            @Override
            public String doInBackground() {
                return Thread.currentThread().getName();
            }

            @Override
            public void onComplete(String result) {
                worker.set(result);
                completedOn.set(Thread.currentThread());
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (completedOn.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertSame(Looper.getMainLooper().getThread(), completedOn.get());
        assertTrue(worker.get(), worker.get().startsWith("job-io"));
    }

    @Test
    public void versionsCompareByNumber() {
        assertTrue(Utils.compareVersion("9.10", "9.9") > 0);
        assertTrue(Utils.compareVersion("9.2", "9.2.0.1007") < 0);
        assertEquals(0, Utils.compareVersion("7.0", "7"));
    }
}
