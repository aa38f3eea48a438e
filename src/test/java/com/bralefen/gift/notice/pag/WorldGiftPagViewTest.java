package com.bralefen.gift.notice.pag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.bralefen.bean.comment.Pag;
import com.bralefen.gift.notice.Notice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The world gift notice plays only world gift PAGs in a shown screen, in a 375:92 box. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorldGiftPagViewTest {

    @Test
    public void onlyAWorldGiftWithAPagInAFocusedScreenIsTaken() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true);
        Activity activity = controller.get();
        WorldGiftPagView view = new WorldGiftPagView(activity, null);

        Notice notice = new Notice();
        notice.type = 68;
        notice.pag = new Pag();
        assertTrue(view.isBlocked(notice));

        notice.type = 67;
        assertFalse(view.isBlocked(notice));
        notice.type = 68;
        notice.pag = null;
        assertFalse(view.isBlocked(notice));

        notice.pag = new Pag();
        controller.windowFocusChanged(false);
        assertFalse(view.isBlocked(notice));
    }

    @Test
    public void newBoundsResizeTheContainerToTheDesignRatio() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WorldGiftPagView view = new WorldGiftPagView(activity, null);

        view.onBoundsChanged(new Rect(0, 0, 1080, 500));
        ViewGroup.LayoutParams params = view.getContainer().getLayoutParams();
        assertEquals(1080, params.width);
        assertEquals(264, params.height);

        view.onBoundsChanged(null);
        assertEquals(1080, view.getContainer().getLayoutParams().width);
    }
}
