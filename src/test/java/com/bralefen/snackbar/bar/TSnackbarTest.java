package com.bralefen.snackbar.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A snack bar goes into its parent when shown and leaves it when its time is up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TSnackbarTest {

    @Test
    public void showsInParentAndLeavesAfterItsTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        TSnackbar snackbar = TSnackbar.make(activity, parent, "Followed", SnackbarManager.LENGTH_SHORT);
        snackbar.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(snackbar.getView(), parent.getChildAt(0));
        assertTrue(snackbar.isQueued());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(snackbar.isQueued());
        assertEquals(0, parent.getChildCount());
    }
}
