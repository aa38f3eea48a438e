package com.bralefen.main.newtitlesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.view.IndicatorLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewTitleSignTipViewTest {

    /** The tip shows its text in a bubble pointing down at the anchor and hides after showTime seconds. */
    @Test
    public void tipShowsAboveTheAnchorAndHidesAfterItsTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);
        shadowOf(Looper.getMainLooper()).idle();

        NewTitleSignTipView tip = new NewTitleSignTipView(activity);
        tip.show(anchor, "新称号已点亮", 3);
        PopupWindow popup = ReflectionHelpers.getField(tip, "popupWindow");
        assertTrue(popup.isShowing());
        IndicatorLayout bubble = (IndicatorLayout) popup.getContentView();
        assertEquals("新称号已点亮", ((TextView) bubble.findViewById(R.id.tv_tip)).getText().toString());
        // The triangle sits below the text: the bubble's bottom padding makes room for it.
        assertTrue(bubble.getPaddingBottom() > bubble.getPaddingTop());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(popup.isShowing());
    }

    /** A tip closed and shown again gets its full time: the first show's timer no longer hides it. */
    @Test
    public void tipShownAgainAfterADismissKeepsItsFullTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);
        shadowOf(Looper.getMainLooper()).idle();

        NewTitleSignTipView tip = new NewTitleSignTipView(activity);
        tip.show(anchor, "新称号已点亮", 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        tip.dismiss();
        tip.show(anchor, "新称号已点亮", 3);
        PopupWindow popup = ReflectionHelpers.getField(tip, "popupWindow");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(popup.isShowing());
    }
}
