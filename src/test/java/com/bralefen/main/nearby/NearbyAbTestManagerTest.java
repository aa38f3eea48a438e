package com.bralefen.main.nearby;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Nearby opens for signed-in users whose uid ends in one of the configured digits. */
@RunWith(RobolectricTestRunner.class)
public class NearbyAbTestManagerTest {

    private static void signIn(String uid) {
        UserUtilsLite.setToken("t");
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, uid).commit();
    }

    @Test
    public void tailDigitDecides() {
        PreferenceManagerLite.setString(NearbyAbTestManager.NearbyAbTestProcessor.liveNearbyPrefKey, "3,5");
        signIn("1005");
        assertTrue(NearbyAbTestManager.getInstance().isNearbyOpen());
        signIn("1004");
        assertFalse(NearbyAbTestManager.getInstance().isNearbyOpen());
    }
}
