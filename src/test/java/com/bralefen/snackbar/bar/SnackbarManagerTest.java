package com.bralefen.snackbar.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** One bar at a time: a new bar dismisses the current one and shows once it is gone; time runs out only while not paused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SnackbarManagerTest {

    private static SnackbarManager.Callback bar(String name, List<String> events) {
        return new SnackbarManager.Callback() {
            @Override
            public void show() {
                events.add(name + ":show");
            }

            @Override
            public void dismiss(int event) {
                events.add(name + ":dismiss" + event);
            }
        };
    }

    @Test
    public void barsQueueAndTimeOut() {
        SnackbarManager manager = SnackbarManager.getInstance();
        List<String> events = new ArrayList<>();
        SnackbarManager.Callback a = bar("a", events);
        SnackbarManager.Callback b = bar("b", events);
        manager.show(SnackbarManager.LENGTH_SHORT, a);
        manager.onShown(a);
        manager.show(SnackbarManager.LENGTH_LONG, b);
        assertTrue(manager.isCurrentOrNext(b));
        manager.onDismissed(a);
        assertTrue(manager.isCurrent(b));
        manager.onShown(b);

        manager.cancelTimeout(b);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(manager.isCurrent(b));
        manager.restoreTimeoutIfPaused(b);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        manager.onDismissed(b);
        assertEquals("[a:show, a:dismiss4, b:show, b:dismiss2]", events.toString());
    }
}
