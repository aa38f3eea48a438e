package com.bralefen.gift.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Looper;

import com.bralefen.bean.AuchorBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TuhaoEnterViewTest {

    private TuhaoEnterView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new TuhaoEnterView(activity);
    }

    private static AuchorBean user(String uid) {
        AuchorBean bean = new AuchorBean();
        bean.uid = uid;
        return bean;
    }

    @Test
    public void ownEntryGoesBeforeWaitingOnesAndFilteredEntriesAreDropped() {
        view.setListener(bean -> !"blocked".equals(bean.uid));
        view.showTuhaoEnter(user("a"));
        view.showTuhaoEnter(user("b"));
        view.showTuhaoEnter(user("blocked"));
        view.showInviteEnter(user("me"), true);
        assertEquals("a", view.currentEntry().bean.uid);
        assertEquals(2, view.queueSize());

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TuhaoEnterView.SHOW_MS));
        assertEquals("me", view.currentEntry().bean.uid);
    }

    @Test
    public void pausedViewShowsNothingUntilResumed() {
        view.setPaused(true);
        view.showTuhaoEnter(user("a"));
        assertNull(view.currentEntry());
        view.setPaused(false);
        assertEquals("a", view.currentEntry().bean.uid);
    }
}
