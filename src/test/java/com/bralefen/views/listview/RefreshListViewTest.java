package com.bralefen.views.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshListViewTest {

    private final List<String> calls = new ArrayList<>();
    private RefreshListView list;

    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        list = new RefreshListView(app);
        list.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        list.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private void drag(float fromY, float toY) {
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void pullingDownPastTheTriggerRefreshesUntilStopped() {
        drag(100, 120);
        assertEquals(List.of(), calls);

        drag(100, 400);
        assertEquals(List.of("refresh"), calls);
        assertTrue(list.isRefreshing());
        list.stopRefresh(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(list.isRefreshing());
    }

    @Test
    public void pullingUpLoadsMoreOnlyWhileThereIsMore() {
        list.setNoMoreData(true);
        drag(700, 300);
        assertEquals(List.of(), calls);

        list.setNoMoreData(false);
        drag(700, 300);
        assertEquals(List.of("more"), calls);
        assertTrue(list.isLoadingMore());
        list.stopLoadMore();
        assertFalse(list.isLoadingMore());
    }
}
