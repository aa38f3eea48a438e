/*
 * Opens the login and register route through ARouter as a dialog, started for a result with
 * request code 2001. Calls made less than 500ms apart are dropped.
 */
package com.bralefen.jump;

import android.app.Activity;
import android.os.SystemClock;

import com.alibaba.android.arouter.launcher.ARouter;

public class JumpActivityUtils {
    /**
     * Shared by every caller, so the debounce applies across all activities.
     */
    private static long lastClickTime;

    public static final void jumpToLogin(final Activity activity) {
        long currentTime = SystemClock.uptimeMillis();
        if (currentTime - lastClickTime > 500) {
            // Recorded before the null and finishing checks, so a call for a dead activity still
            // blocks any call in the next 500ms.
            lastClickTime = currentTime;
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ARouter.getInstance().build("/activity/login_and_register")
                    .withBoolean("dialog", true)
                    .navigation(activity, 2001);
        }
    }
}
