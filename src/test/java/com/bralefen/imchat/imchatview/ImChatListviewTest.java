package com.bralefen.imchat.imchatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import com.bralefen.views.listview.RefreshAbsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The chat list's pull header, driven through RefreshAbsListView's touch dispatch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImChatListviewTest {

    private static MotionEvent ev(int action, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 10, y, 0);
    }

    @Test
    public void pullFromTopLoadsOlderMessagesUnlessTheChatViewTakesTheTouch() {
        ImChatListview list = new ImChatListview(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        list.setFooterRefreshEnable(false);
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        final int[] refreshes = {0};
        list.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override public void headerRefresh() { refreshes[0]++; }
            @Override public void footerRefresh() { }
        });
        final boolean[] take = {true};
        list.setInterceptTouchEventListener(rawY -> take[0]);

        list.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 10));
        list.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 700));
        list.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 700));
        assertEquals(0, refreshes[0]);

        take[0] = false;
        list.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 10));
        list.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 700));
        list.onTouchEvent(ev(MotionEvent.ACTION_UP, 700));
        assertEquals(1, refreshes[0]);
        assertTrue(list.isRefreshing());

        list.setRefreshMinTime(0);
        list.setFinishStayTime(0);
        list.setHeaderRefreshFinish(true);
        assertFalse(list.isRefreshing());
    }
}
