package com.bralefen.imchat.audio.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import com.bralefen.im.R;
import com.bralefen.imchat.audio.ImAudioActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The hold-to-record button: a long press starts recording, a release sends, and a release after
 * sliding above the button cancels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImRecordViewTest {

    private final List<String> steps = new ArrayList<>();

    private View pressAndRecord() {
        ImRecordView view = new ImRecordView(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null);
        view.setAudioActionListener(new ImAudioActionListener() {
            @Override public void actionDown() { steps.add("down"); }
            @Override public void actionLongClick() { steps.add("record"); }
            @Override public void actionMove(boolean outside) { steps.add("move"); }
            @Override public void actionUp() { steps.add("send"); }
            @Override public void actionCancel() { steps.add("cancel"); }
        });
        View touch = view.findViewById(R.id.C3);
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        touch.performLongClick();
        return touch;
    }

    @Test
    public void releaseSendsAndReleaseAfterSlidingAboveCancels() {
        View touch = pressAndRecord();
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("[down, record, send]", steps.toString());

        steps.clear();
        touch = pressAndRecord();
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, -50, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, -50, 0));
        assertEquals("[down, record, move, cancel]", steps.toString());
    }

    @Test
    public void recordingShowsTheDurationRing() {
        ImRecordView view = new ImRecordView(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null);
        view.setAudioActionListener(new ImAudioActionListener() {
            @Override public void actionDown() { }
            @Override public void actionLongClick() { }
            @Override public void actionMove(boolean outside) { }
            @Override public void actionUp() { }
            @Override public void actionCancel() { }
        });
        assertEquals(View.GONE, view.findViewById(R.id.z3).getVisibility());
        view.findViewById(R.id.C3).performLongClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.z3).getVisibility());
    }
}
