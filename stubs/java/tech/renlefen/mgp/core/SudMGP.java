package tech.renlefen.mgp.core;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the game SDK's entry: start-up and game loading. No game engine is in this build:
 * start-up answers success, and loading gives no game (null), so no game view appears.
 */
public class SudMGP {
    public static void initSDK(Context context, String appId, String appKey, boolean isTestEnv,
                               ISudListenerInitSDK listener) {
        listener.onSuccess();
    }

    public static ISudFSTAPP loadMG(Activity activity, String userId, String roomId, String code,
                                    long mgId, String language, ISudFSMMG listener) {
        return null;
    }
}
