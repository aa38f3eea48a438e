package com.bralefen.detail.watch.live.biz.gradual;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The chat list keeps a drag along its own scroll axis and hands a cross drag back to its parent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisallowInterceptTouchListenerTest {

    static class Parent extends FrameLayout {
        final List<Boolean> requests = new ArrayList<>();

        Parent(Context context) {
            super(context);
        }

        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallow) {
            requests.add(disallow);
        }
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    private static List<Boolean> drag(float dx, float dy) {
        Context context = ApplicationProvider.getApplicationContext();
        Parent parent = new Parent(context);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        parent.addView(list);
        parent.requests.clear();
        DisallowInterceptTouchListener listener = new DisallowInterceptTouchListener();
        listener.onInterceptTouchEvent(list, event(MotionEvent.ACTION_DOWN, 100, 100));
        listener.onInterceptTouchEvent(list, event(MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy));
        return parent.requests;
    }

    @Test
    public void keepsDragAlongItsAxisAndReleasesCrossDrag() {
        assertEquals(List.of(true, true), drag(2, 80));
        assertEquals(List.of(true, false), drag(80, 2));
    }
}
