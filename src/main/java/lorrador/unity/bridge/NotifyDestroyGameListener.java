/*
 * Logs the outcome of the destroy-game notification sent by UnityFstAppImpl.destroyMG; success and
 * failure are each written to both SudLogger and LogUtils, and nothing else happens.
 */
package lorrador.unity.bridge;

import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.core.ISudListenerNotifyStateChange;
import tech.renlefen.mgp.logger.SudLogger;

public class NotifyDestroyGameListener implements ISudListenerNotifyStateChange {

    /**
     * The app argument is not kept, since the listener only logs.
     */
    public NotifyDestroyGameListener(UnityFstAppImpl app) {
    }

    @Override
    public void onSuccess(String dataJson) {
        SudLogger.d(UnityFstAppImpl.TAG, "notifyDestroyGame success dataJson = " + dataJson);
        LogUtils.j("UnityRealSudFSTAPPImpl", "notifyDestroyGame success dataJson = " + dataJson);
    }

    @Override
    public void onFailure(int retCode, String retMsg) {
        SudLogger.e(UnityFstAppImpl.TAG, "notifyDestroyGame fail retCode = " + retCode + " retMsg = " + retMsg);
        LogUtils.j("UnityRealSudFSTAPPImpl", "notifyDestroyGame fail retCode = " + retCode + " retMsg = " + retMsg);
    }
}
