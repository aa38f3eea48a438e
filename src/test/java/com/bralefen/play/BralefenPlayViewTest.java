package com.bralefen.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BralefenPlayViewTest {

    private static class Recorder implements BralefenPlayView.OnPlayStateListener {
        final List<Integer> errors = new ArrayList<>();

        @Override
        public void onError(int what, int extra) {
            errors.add(what);
        }
    }

    /** A live source without a pull URL has nothing to play: the listener hears so, nothing plays. */
    @Test
    public void liveSourceWithoutPullUrlReportsNoSource() {
        BralefenPlayView view = new BralefenPlayView(ApplicationProvider.getApplicationContext());
        Recorder recorder = new Recorder();
        view.setOnPlayStateListener(recorder);
        view.setLiveSource("sn1", "usign1");
        view.startPlay();
        assertEquals(1, recorder.errors.size());
        assertEquals(BralefenPlayView.ERROR_NO_SOURCE, (int) recorder.errors.get(0));
        assertFalse(view.isPlaying());
    }

    /** A file that can't be read ends in the player's own error, and the view stops playing. */
    @Test
    public void unreadableFileEndsInPlayerError() throws Exception {
        BralefenPlayView view = new BralefenPlayView(ApplicationProvider.getApplicationContext());
        final List<Integer> errors = new ArrayList<>();
        // The app's own listener base: only the events it overrides reach it.
        view.setOnPlayStateListener(new SimplePlayStateListener() {
            @Override
            public void onError(int what, int extra) {
                errors.add(what);
            }
        });
        File missing = new File(System.getProperty("java.io.tmpdir"), "no-such-video-" + System.nanoTime() + ".mp4");
        view.play(missing.getPath());
        assertTrue(view.isPlaying());
        long end = System.currentTimeMillis() + 10_000;
        while (errors.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) != BralefenPlayView.ERROR_NO_SOURCE);
        assertFalse(view.isPlaying());
        view.release();
    }
}
