package com.bralefen.detail.poptips;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchCommonPinkPopupTipsTest {

    @Test
    public void aTipWithoutTextIsSkippedAndTheNextOneShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        Button anchor = new Button(activity);
        root.addView(anchor, 200, 80);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        WatchCommonPinkPopupTips empty = new WatchCommonPinkPopupTips(anchor, "", null);
        WatchCommonPinkPopupTips withText = new WatchCommonPinkPopupTips(anchor, "tip", null);
        WatchRoomPopupManager manager = new WatchRoomPopupManager(() -> true);
        manager.addTip(empty);
        manager.addTip(withText);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(empty.getActive());
        assertTrue(withText.getActive());
        assertTrue(withText.getPopupWindow().isShowing());
    }
}
