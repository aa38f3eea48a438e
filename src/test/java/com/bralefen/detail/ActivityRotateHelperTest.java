package com.bralefen.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityRotateHelperTest {

    @Test
    public void locksKeepTheActivityFromTurning() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityRotateHelper helper = new ActivityRotateHelper(activity);

        helper.setRotateLock(true);
        assertFalse(helper.toLandscape());
        helper.setRotateLock(false);

        helper.lockPortrait();
        assertFalse(helper.toLandscape());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        helper.unlockPortrait();
        assertTrue(helper.toLandscape());
        assertTrue(helper.isLandscape());
        assertFalse(helper.toLandscape());

        helper.disableRotate();
        assertFalse(helper.toPortrait());
        helper.resetOrientation();
        assertFalse(helper.isLandscape());
    }
}
