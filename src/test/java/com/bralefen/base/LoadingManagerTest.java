package com.bralefen.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** Tapping the error state retries through retryLoading (as view controllers name it) and shows loading again. */
@RunWith(RobolectricTestRunner.class)
public class LoadingManagerTest {

    @Test
    public void tapOnErrorRetriesAndShowsLoading() {
        FrameLayout container = new FrameLayout(ApplicationProvider.getApplicationContext());
        AtomicInteger retries = new AtomicInteger();
        LoadingManager manager = new LoadingManager(container, new LoadingManager.LoadingRetryCallback() {
            @Override
            public void retryLoading() {
                retries.incrementAndGet();
            }
        });
        manager.showError(0, "network error");
        assertEquals(1, container.getChildCount());
        container.getChildAt(0).performClick();
        assertEquals(1, retries.get());
        assertEquals(1, container.getChildCount());
        assertTrue(((FrameLayout) container.getChildAt(0)).getChildAt(0) instanceof ProgressBar);
        manager.hideLoading();
        assertEquals(0, container.getChildCount());
    }
}
