package com.bralefen.im;

import android.content.Context;

import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.ActivityJumpUtils;

/**
 * Screens that the private-message code opens: the login screen and a user's profile.
 */
public class ActivityJumpHelper {

    /**
     * Opens the login screen. The flag that callers pass (always true) changes nothing: the login
     * screen takes no option.
     */
    public static void jumpToLogin(Context context, boolean fromIm) {
        ActivityJumpUtils.jumpLoginActivity(context);
    }

    /** Opens the profile of uid, telling it where the user came from and which tab to show. */
    public static void openUserProfile(Context context, String uid, String from, int tab) {
        PersonalActivity.start(context, uid, from, tab);
    }
}
