package com.bralefen.views.recyclerview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.bralefen.detail.view.ScrollController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HorizontalUserListRecyclerViewTest {

    /** While a finger is on the avatar row the room pager does not scroll; lifting it lets it scroll again. */
    @Test
    public void fingerOnTheRowHoldsTheRoomPager() {
        HorizontalUserListRecyclerView list = new HorizontalUserListRecyclerView(RuntimeEnvironment.getApplication());
        final List<Boolean> enabled = new ArrayList<>();
        list.setScrollController(new ScrollController() {
            @Override
            public void setScrollEnabled(boolean on) {
                enabled.add(on);
            }

            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
            }

            @Override
            public void setTouchReleased(boolean released) {
            }
        });
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("[false, true]", enabled.toString());
    }
}
