package com.bralefen.home.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.home.view.HomeFloatingView;
import com.bralefen.utils.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A live "show" config puts one floating entry on the home root; its close button drops the config. */
@RunWith(RobolectricTestRunner.class)
public class HomeFloatingManagerTest {

    @Test
    public void showAddsTheEntryAndCloseClearsTheConfig() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        FloatingDataInfo info = new FloatingDataInfo();
        info.setAction(FloatingDataInfo.Companion.getActionShow());
        info.setEndTime(System.currentTimeMillis() / 1000 + 3600);
        info.setShowClose(true);
        info.setImageUrl(null);
        FloatingDataManager.Companion.getInstance().setFloatingInfo(info);

        HomeFloatingManager.Companion.getInstance().updateFloatingView(root, info);

        assertEquals(1, root.getChildCount());
        HomeFloatingView view = (HomeFloatingView) root.getChildAt(0);
        assertEquals(DisplayUtils.dip2px(info.getWidth()), view.getLayoutParams().width);
        View close = view.findViewById(R.id.iv_floating_close);
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        assertNull(FloatingDataManager.Companion.getInstance().getFloatingInfo());

        // the config is gone, so the next update removes the entry
        HomeFloatingManager.Companion.getInstance().updateFloatingView(root, info);
        assertTrue(root.getChildCount() == 0);
    }
}
