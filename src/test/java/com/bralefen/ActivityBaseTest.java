package com.bralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The base activities drop a second tap that follows the first within 200 ms, and close on back. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBaseTest {

    @Test
    public void quickSecondTapIsCancelled() {
        ActivityBase activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        long now = SystemClock.uptimeMillis();
        MotionEvent first = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        MotionEvent second = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        activity.dispatchTouchEvent(first);
        activity.dispatchTouchEvent(second);
        assertEquals(MotionEvent.ACTION_DOWN, first.getAction());
        assertEquals(MotionEvent.ACTION_CANCEL, second.getAction());
    }

    @Test
    public void fragmentActivityFinishesOnBack() {
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
