/*
 * Decides whether the nearby feature is on for the current user through a tail-number A/B test,
 * where a groupB result means open. Users who are not logged in always get open. The test's number
 * list comes from a preference stored under NearbyAbTestProcessor's key.
 */
package com.bralefen.main.nearby;

import com.bralefen.abtest.TailNumberAbTest;
import com.bralefen.cloudcontrol.DefaultControlProcessor;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.qihoo.sdk.report.AbTestTag;

/**
 * Nearby AB test
 *
 */
public class NearbyAbTestManager {
    private static final String TAG = "NearbyAbTestManager";
    private static final NearbyAbTestManager INSTANCE = new NearbyAbTestManager();
    private static final AbTestTag groupA = AbTestTag.A;
    private static final AbTestTag groupB = AbTestTag.B;

    private NearbyAbTestManager() {

    }

    public static NearbyAbTestManager getInstance() {
        return INSTANCE;
    }

    private String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /*
     * A: no change : no live nearby feature
     * B: open  : has live nearby feature
     */
    public boolean isNearbyOpen() {
        final String uidKey = "youke_id_for_near_by_abtest_key";
        TailNumberAbTest abtest = new TailNumberAbTest(groupA, groupB, groupA);
        // Stays true unless a logged-in user's result is evaluated, so guests skip the test
        // entirely.
        boolean open = true; // default open
        if (UserUtils.isLogin()) {
            String uidVal = UserUtils.getUserId();
            abtest.setUidString(uidVal);

            // "0,1,2,3,4,5,6,7" is the fallback passed to the lookup for when the preference has
            // no value.
            String specifyNum = PreferenceManagerLite.getString(NearbyAbTestProcessor.liveNearbyPrefKey, "0,1,2,3,4,5,6,7");
            abtest.setSpecifyNum(specifyNum);

            // Any result other than groupB leaves the feature closed for this user.
            open = abtest.getResult() == groupB;
            LivingLog.e(TAG, "uidString: " + uidVal + " specifyNum:" + specifyNum + " isOpen:" + open);
        }

        return open;
    }

    public static class NearbyAbTestProcessor extends DefaultControlProcessor {
        public static final String liveNearbyPrefKey = "live_nearby_v2";

    }
}
