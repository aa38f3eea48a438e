package com.bralefen.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
}
