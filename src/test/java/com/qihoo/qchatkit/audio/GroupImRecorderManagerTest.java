package com.qihoo.qchatkit.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import com.bralefen.base.BaseApplication;
import com.bralefen.im.R;
import com.bralefen.imchat.audio.view.ImRecordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The group chat's hold-to-record button: a press tells the screen, a recording held a second or
 * more is handed over with its length and file, a shorter one only gives a toast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupImRecorderManagerTest {

    private final List<String> told = new CopyOnWriteArrayList<>();
    private View touch;
    private View cancelView;

    @Before
    public void init() {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImRecordView recordView = new ImRecordView(activity, null);
        cancelView = new View(activity);
        GroupImRecorderManager manager = new GroupImRecorderManager();
        manager.init(recordView, cancelView, 5L);
        manager.setRecorderCallback(new GroupImRecordCallback() {
            @Override
            public void onReadyRecord() {
                told.add("ready");
            }

            @Override
            public void onFinishRecord(long time, String recordFile) {
                told.add("finish " + (time >= 2000) + " " + recordFile.endsWith(".m4a"));
            }
        });
        touch = recordView.findViewById(R.id.C3);
    }

    private void holdFor(long millis) throws InterruptedException {
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        touch.performLongClick();
        Thread.sleep(500); // the recorder starts on the IO worker
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void waitFor(int messages) throws InterruptedException {
        for (int i = 0; i < 50 && told.size() < messages && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aClipHeldLongEnoughIsHandedOver() throws Exception {
        cancelView.setVisibility(View.VISIBLE);
        holdFor(2000);
        waitFor(2);
        assertEquals("[ready, finish true true]", told.toString());
        assertEquals(View.GONE, cancelView.getVisibility());
    }

    @Test
    public void aShortClipOnlyToasts() throws Exception {
        holdFor(300);
        waitFor(2);
        assertEquals("[ready]", told.toString());
        assertTrue(ShadowToast.showedToast("录音时间太短"));
    }
}
