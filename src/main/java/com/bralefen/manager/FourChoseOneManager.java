package com.bralefen.manager;

import com.bralefen.comm.im.util.TimeUtil;
import com.bralefen.user.UserUtilsLite;

/**
 * The "one of four" pop-up (push dialog type 314) shows at most once a day for each user: the day
 * of the last showing is stored in the preferences.
 */
public class FourChoseOneManager {
    private static final String KEY = "four_chose_one_shown_day_";

    private FourChoseOneManager() {
    }

    public static boolean canShow() {
        return !TimeUtil.getTodayDate().equals(PreferenceManagerLite.getStringPrefWithDefault(KEY + UserUtilsLite.getUserId(), ""));
    }

    public static void markShown() {
        PreferenceManagerLite.putStringPref(KEY + UserUtilsLite.getUserId(), TimeUtil.getTodayDate());
    }
}
