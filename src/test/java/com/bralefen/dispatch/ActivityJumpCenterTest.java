package com.bralefen.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.search.view.SearchExactUserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    /** Search opens a live user's room by the anchor's uid alone (an empty live id); the screen shows that anchor. */
    @Test
    public void opensWithTheAnchorUidAlone() {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchExactUserView card = new SearchExactUserView(from, null);
        AuchorBean anchor = new AuchorBean();
        anchor.uid = "U9";
        anchor.living = 1;
        card.bindAnchor(anchor, "search", "u");
        card.findViewById(R.id.avatar_container).performClick();
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(started);

        ActivityJumpCenter screen = Robolectric.buildActivity(ActivityJumpCenter.class, started).setup().get();
        assertFalse(screen.isFinishing());
        TextView uid = screen.getWindow().getDecorView().findViewWithTag("uid");
        assertEquals("uid: U9", uid.getText().toString());
    }
}
