package com.bralefen.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityJumpCenterTest {

    /** jumpToLiveRoom opens the screen with the live id, which shows it; without an id the screen closes. */
    @Test
    public void opensWithLiveIdAndShowsIt() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityJumpCenter.jumpToLiveRoom(from, "L77", "talent_rank_detail", "rank", "");
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ActivityJumpCenter.class.getName(), started.getComponent().getClassName());

        ActivityJumpCenter screen = Robolectric.buildActivity(ActivityJumpCenter.class, started).setup().get();
        TextView id = screen.getWindow().getDecorView().findViewWithTag("playtid");
        assertTrue(id.getText().toString().contains("L77"));

        ActivityJumpCenter empty = Robolectric.buildActivity(ActivityJumpCenter.class, new Intent()).setup().get();
        assertTrue(empty.isFinishing());
    }
}
