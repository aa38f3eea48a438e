package com.bralefen.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.bralefen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The first-start tip: a tap on the picture stores that the tip was seen and closes it with OK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ToLivingActivityTest {

    /** The picture is sized from the art's width against the screen's, and fills the screen. */
    @Test
    public void pictureTakesTheScreenHeight() {
        ToLivingActivity activity = Robolectric.buildActivity(ToLivingActivity.class).setup().get();
        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        assertEquals(dm.heightPixels, activity.findViewById(R.id.to_living_iv).getLayoutParams().height);
    }

    /** On a screen wider than the art the picture still fills the screen's height. */
    @Test
    @Config(qualifiers = "w400dp-h700dp")
    public void pictureOnAScreenWiderThanTheArtTakesTheScreenHeight() {
        ToLivingActivity activity = Robolectric.buildActivity(ToLivingActivity.class).setup().get();
        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        assertEquals(dm.heightPixels, activity.findViewById(R.id.to_living_iv).getLayoutParams().height);
    }

    @Test
    public void tapStoresTipSeenAndClosesWithOk() throws Exception {
        // AccountManager keeps the application of the test that first asked for it; this test's
        // application gets a fresh one.
        java.lang.reflect.Field instance = com.bralefen.account.AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ActivityController<ToLivingActivity> controller = Robolectric.buildActivity(ToLivingActivity.class).setup();
        ToLivingActivity activity = controller.get();
        ((android.view.View) activity.findViewById(R.id.to_living_iv).getParent()).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("false", activity.getSharedPreferences("account", Context.MODE_PRIVATE)
                .getString("first_tips", null));
    }
}
