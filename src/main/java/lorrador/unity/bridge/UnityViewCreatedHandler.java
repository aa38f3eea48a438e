/*
 * Runs when the Unity player view is created. Unless the app is already destroyed, it places the
 * view in the app's container, wires window focus to the shared UnityPlayerHolder and resumes the
 * player. It then arranges a load-game notification for when the SudMGSDK game object is ready,
 * either at once or through the bridge's stored gameReady callback.
 */
package lorrador.unity.bridge;

import android.graphics.Point;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.json.JSONObject;

import sudcommon.util.android.app.ReflectionUtils;
import app.bridge.UnityCommandBridge;
import app.unity.BridgedUnityPlayer;
import app.unity.GameObjectReadyListener;
import app.unity.UnityPlayerHolder;
import app.unity.UnityViewListener;

import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.core.GameInfo;
import tech.renlefen.mgp.logger.SudLogger;

public class UnityViewCreatedHandler implements UnityViewListener {
    public final UnityFstAppImpl app;
    public final GameInfo gameInfo;
    public final String gamePath;

    public UnityViewCreatedHandler(UnityFstAppImpl app, GameInfo gameInfo, String gamePath) {
        this.app = app;
        this.gameInfo = gameInfo;
        this.gamePath = gamePath;
    }

    @Override
    public void onCreateUnityView(BridgedUnityPlayer unityPlayer) {
        LogUtils.j("UnityRealSudFSTAPPImpl", "onCreateUnityView");
        SudLogger.d(UnityFstAppImpl.TAG, "onCreateUnityView");
        // A view created after destroyMG is ignored and never added.
        if (!this.app.destroyed) {
            this.app.gameView = unityPlayer;
            // The real display size includes system bars, so point.x is the full physical screen
            // width.
            WindowManager windowManager = (WindowManager) ReflectionUtils.getApp().getSystemService("window");
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            // Shift the view one screen width to the right
            unityPlayer.setTranslationX(point.x);
            // Index 0 puts the player behind any other children, and -1 for both sizes is
            // MATCH_PARENT.
            this.app.container.addView(unityPlayer, 0, new FrameLayout.LayoutParams(-1, -1));
            // Removing before adding keeps the holder from being registered twice if a view is
            // created again.
            this.app.container.getViewTreeObserver().removeOnWindowFocusChangeListener(UnityPlayerHolder.INSTANCE);
            this.app.container.getViewTreeObserver().addOnWindowFocusChangeListener(UnityPlayerHolder.INSTANCE);
            unityPlayer.requestFocus();
            UnityPlayerHolder.INSTANCE.resumePlayer();
            UnityPlayerHolder.INSTANCE.notifyWindowFocus(true);
            UnityCommandBridge bridge = UnityCommandBridge.INSTANCE;
            // Runs either directly below or later from the bridge, and in both cases reads the
            // handler's fields when it runs.
            GameObjectReadyListener readyListener = new GameObjectReadyListener() {
                @Override
                public void onGameObjectReady() {
                    LogUtils.j("UnityRealSudFSTAPPImpl", "onSudMGSDKGameObjectReady");
                    SudLogger.d(UnityFstAppImpl.TAG, "onSudMGSDKGameObjectReady");
                    UnityFstAppImpl app = UnityViewCreatedHandler.this.app;
                    // Checked again because the callback may run well after the view was created.
                    if (!app.destroyed) {
                        GameInfo gameInfo = UnityViewCreatedHandler.this.gameInfo;
                        String gamePath = UnityViewCreatedHandler.this.gamePath;
                        LogUtils.j("UnityRealSudFSTAPPImpl", "notifyLoadGame");
                        SudLogger.d(UnityFstAppImpl.TAG, "notifyLoadGame");
                        // Stored on the app so destroyMG later sends the same framework type and
                        // path.
                        app.unityFrameworkType = gameInfo.unityFrameworkType;
                        app.gamePath = gamePath;
                        String dataJson = "";
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("mgId", app.mgId);
                            jsonObject.put("unityFrameworkType", app.unityFrameworkType);
                            jsonObject.put("gamePath", app.gamePath);
                            String dataJson2 = jsonObject.toString();
                            dataJson = dataJson2;
                        } catch (Exception e) {
                            SudLogger.e(UnityFstAppImpl.TAG, e.toString());
                        }
                        app.notifyStateChange("a2ms-notify-load-game", dataJson, new NotifyLoadGameListener(app));
                    }
                }
            };
            // Run at once if the game object is already ready, otherwise keep it for later
            if (bridge.mgSDKGameReady) {
                readyListener.onGameObjectReady();
                // Clearing the local value makes the next line set gameReady to null, so nothing
                // is left stored to run again.
                readyListener = null;
            }
            bridge.gameReady = readyListener;
        }
    }
}
