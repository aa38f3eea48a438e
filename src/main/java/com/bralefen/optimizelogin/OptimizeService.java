package com.bralefen.optimizelogin;

import android.app.Activity;
import android.content.Context;

import com.bralefen.user.UserUtils;

/**
 * Written for the build: the first commit lacks it. The optimized version's tourist mode: a guest
 * looks around before logging in. Both switches read a preference of their own name, off by
 * default. The tourist check asks the login (a guest is sent to it) and tells whether the user is
 * logged in; the author and feed the guest was on are kept for after the login.
 */
public class OptimizeService {

    private static final String PREFS = "optimize_service";
    private static String authorUid;
    private static String relateId;

    /** Told how the tourist check ended: skipped (already logged in) or the login's result. */
    public interface TouristCallBack {
        void onSkip();

        void onResult(boolean bConfim);
    }

    private final Activity activity;

    public OptimizeService(Activity activity) {
        this.activity = activity;
    }

    public static boolean isOptimizeVersion() {
        return readSwitch("isOptimizeVersion");
    }

    public static boolean isTouristMode() {
        return readSwitch("isTouristMode");
    }

    private static boolean readSwitch(String name) {
        Context context = com.bralefen.env.AppEnvLite.getContext();
        return context != null && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(name, false);
    }

    public static void setAuthorUid(String uid) {
        authorUid = uid;
    }

    public static void setRelateId(String id) {
        relateId = id;
    }

    public static String getAuthorUid() {
        return authorUid;
    }

    public static String getRelateId() {
        return relateId;
    }

    public void checkTourist(TouristCallBack callBack) {
        if (UserUtils.isLogin()) {
            callBack.onSkip();
            return;
        }
        com.bralefen.utils.ActivityJumpUtils.jumpLoginActivity(activity);
        callBack.onResult(false);
    }
}
