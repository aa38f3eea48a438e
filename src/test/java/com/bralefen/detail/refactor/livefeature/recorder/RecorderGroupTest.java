package com.bralefen.detail.refactor.livefeature.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecorderGroupTest {

    private final List<String> calls = new ArrayList<>();
    private RecorderGroup group;

    @Before
    public void setUp() {
        group = new RecorderGroup();
        group.setListener(new RecorderGroupListener() {
            @Override public void onClose() { calls.add("close"); }
            @Override public void onReset() { calls.add("reset"); }
            @Override public void onRecordStateChanged(boolean recordState) { calls.add("state " + recordState); }
            @Override public View getContainerView() { return null; }
            @Override public void onShowChanged(boolean show) { calls.add("show " + show); }
            @Override public void onFinish() { calls.add("finish"); }
            @Override public void snapshot() { calls.add("snapshot"); }
        });
    }

    @Test
    public void backWhileRecordingStopsAndFinishesTheClip() {
        assertFalse(group.handleBackPressed(null));

        group.startRecord();
        group.startRecord();
        assertEquals(List.of("snapshot", "state true"), calls);
        SystemClock.sleep(1500);

        assertTrue(group.handleBackPressed(null));
        assertTrue(group.hasRecorded());
        assertEquals(List.of("snapshot", "state true", "state false", "finish"), calls);
        assertFalse(group.handleBackPressed(null));
    }

    @Test
    public void nothingStartsWhileDisabledOrDestroyed() {
        group.setEnable(false);
        group.startRecord();
        assertFalse(group.isRecording());

        group.setEnable(true);
        group.setDestroyed(true);
        group.startRecord();
        assertFalse(group.isRecording());
        assertTrue(calls.isEmpty());
    }
}
