package com.bralefen.views.listview.header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshHeaderExampleTest {

    @Test
    public void pullPastTheRefreshHeightThenRefreshAndHide() {
        RefreshHeaderExample header = new RefreshHeaderExample(ApplicationProvider.getApplicationContext());
        int trigger = header.getRefreshHeight();
        header.onPullMove(trigger / 2);
        assertTrue(header.isPullState());
        header.onPullMove(trigger);
        assertTrue(header.isReleaseState());

        header.startRefresh(true);
        assertTrue(header.isRefreshing());
        header.finishRefresh(true);
        // the result stays until the header is hidden
        header.onPullMove(10);
        assertEquals(trigger, header.getHeaderHeight());
        header.hide();
        assertTrue(header.isPullState());
        assertEquals(0, header.getHeaderHeight());
    }
}
