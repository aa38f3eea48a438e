package com.bralefen.bar.audiorecord.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The voice recorder: a take shorter than 5 s is deleted and reported as none, a longer one is
 * kept and reported with its file.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Records one take of the given length and answers what the listener was told. */
    private static List<Object> recordFor(File path, long millis) throws InterruptedException {
        List<Object> finished = new ArrayList<>();
        List<Long> progress = new ArrayList<>();
        RecordManager manager = new RecordManager();
        manager.setRecordPath(path.getAbsolutePath());
        manager.setRecorderListener(new RecordManager.RecorderListener() {
            @Override public void onRecordFailed() { finished.add("failed"); }
            @Override public void onProgress(long time) { progress.add(time); }
            @Override public void onPlayProgress(long currentTime, long totalTime) {}
            @Override public void onRecordFinished(File file) { finished.add(file == null ? "none" : file); }
            @Override public void onPlayComplete() {}
        });
        manager.startRecord();
        // The first progress tick comes once the recorder has started and the clock runs.
        waitFor(() -> !progress.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        manager.stopRecord();
        waitFor(() -> !finished.isEmpty());
        manager.releaseAll();
        return finished;
    }

    @Test
    public void shortTakesAreDroppedAndLongerOnesKept() throws Exception {
        File dir = Files.createTempDirectory("voice").toFile();

        File shortTake = new File(dir, "short.m4a");
        assertEquals("[none]", recordFor(shortTake, 2000).toString());
        assertFalse(shortTake.exists());

        File longTake = new File(dir, "long.m4a");
        List<Object> finished = recordFor(longTake, 6000);
        assertEquals(1, finished.size());
        assertEquals(longTake.getAbsolutePath(), ((File) finished.get(0)).getAbsolutePath());
        assertTrue(longTake.exists());
    }
}
