/*
 * Logs the outcome of the load-game notification sent once the Unity game object is ready; success
 * goes to both loggers, while a failure goes only through SudLogger, with its message but not its
 * code.
 */
package lorrador.unity.bridge;

import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.core.ISudListenerNotifyStateChange;
import tech.renlefen.mgp.logger.SudLogger;

public class NotifyLoadGameListener implements ISudListenerNotifyStateChange {

    public NotifyLoadGameListener(UnityFstAppImpl app) {
    }

    @Override
    public void onSuccess(String dataJson) {
        LogUtils.j("UnityRealSudFSTAPPImpl", "notifyLoadGame onSuccess dataJson" + dataJson);
        SudLogger.d(UnityFstAppImpl.TAG, "notifyLoadGame onSuccess dataJson" + dataJson);
    }

    @Override
    public void onFailure(int retCode, String retMsg) {
        SudLogger.e(UnityFstAppImpl.TAG, "notifyLoadGame onFailure retMsg" + retMsg);
    }
}
