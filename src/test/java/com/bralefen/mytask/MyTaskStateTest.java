package com.bralefen.mytask;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralefen.manager.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The check-in red dot goes out once the check-in tab was visited (a stored setting). */
@RunWith(RobolectricTestRunner.class)
public class MyTaskStateTest {

    private static boolean redDotOfUnsignedCheckin() {
        MyTaskState state = new MyTaskState();
        state.setType(MyTaskState.TYPE_UNSIGNINED);
        return state.getIsShowRedDot();
    }

    @Test
    public void visitingCheckinTabSuppressesItsRedDot() {
        assertTrue(redDotOfUnsignedCheckin());

        PreferenceManager.setCheckinTabVisited(true);

        assertFalse(redDotOfUnsignedCheckin());
    }
}
