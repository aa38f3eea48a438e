/*
 * Adapts a Unity runtime to the ISudFSTAPP game interface by turning app-side calls into JSON
 * state events for the Unity SudMGSDK object, using the shared UnityCommandBridge and
 * UnityPlayerHolder singletons. State queries read caches on the CommandSink, which every access
 * casts to CommandListener. notifyStateChange is the one send path used by updateCode, pauseMG,
 * playMG and destroyMG. destroyMG tears down the player binding and bridge registration once,
 * after which updateCode does nothing.
 */
package lorrador.unity.bridge;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import dalvik.system.DexClassLoader;

import sudcommon.util.android.app.ReflectionUtils;
import lorrador.core.game.runtime.unity.command.CommandListener;
import lorrador.core.game.runtime.unity.command.CommandSink;
import app.bridge.UnityAppBridge;
import app.bridge.UnityCommandBridge;
import app.unity.BridgedUnityPlayer;
import app.unity.UnityPlayerHolder;

import java.io.File;
import java.nio.ByteBuffer;

import org.json.JSONObject;

import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.base.ThreadUtils;
import tech.renlefen.mgp.core.ISudFSMMG;
import tech.renlefen.mgp.core.ISudFSTAPP;
import tech.renlefen.mgp.core.ISudListenerNotifyStateChange;
import tech.renlefen.mgp.logger.SudLogger;
import tech.unity3d.core.IUnityCore;

public class UnityFstAppImpl implements ISudFSTAPP, UnityAppBridge {
    public static final String TAG = "LorraDor " + UnityFstAppImpl.class.getSimpleName();
    public final Activity context;
    public final ISudFSMMG fsmmg;
    public View gameView;
    public final FrameLayout container;
    public final long mgId;
    /**
     * Null once destroyMG has run, and every reader checks for null first and falls back, for
     * example to an empty string for player state.
     */
    public CommandSink stateStore;
    /**
     * Set only by destroyMG and never reset; it makes destroyMG run once and updateCode a no-op,
     * and it is checked by the view and ready callbacks.
     */
    public boolean destroyed = false;
    /**
     * Defaults used in the destroy payload if the load notification never ran;
     * UnityViewCreatedHandler overwrites this and gamePath from the GameInfo.
     */
    public int unityFrameworkType = 4;
    public String gamePath = "";

    public UnityFstAppImpl(Activity context, long mgId, ISudFSMMG fsmmg, FrameLayout container, CommandSink stateStore) {
        this.context = context;
        this.container = container;
        this.mgId = mgId;
        this.fsmmg = fsmmg;
        this.stateStore = stateStore;
    }

    @Override
    public View getGameView() {
        LogUtils.j("UnityRealSudFSTAPPImpl", "Unity runtime");
        SudLogger.d(TAG, "Unity runtime");
        // The container is returned rather than gameView, and the Unity view is added into it
        // later at index 0.
        return this.container;
    }

    @Override
    public String getPlayerState(String op, String params) {
        CommandSink commandSink = this.stateStore;
        if (commandSink != null) {
            // Answered entirely by the CommandListener; without a store the result is an empty
            // string.
            return ((CommandListener) commandSink).getPlayerState(op, params);
        }
        return "";
    }

    @Override
    public void reloadMG() {
    }

    @Override
    public void pushAudio(ByteBuffer byteBuffer, int i) {
    }

    @Override
    public void updateCode(String code, ISudListenerNotifyStateChange listener) {
        // After destroy the call is dropped silently, and the listener is never called back.
        if (this.destroyed) {
            return;
        }
        CommandSink commandSink = this.stateStore;
        if (commandSink != null) {
            ((CommandListener) commandSink).code = code;
        }
        // For code abc the payload holds ret_code 0, ret_msg success and code abc; if building it
        // throws, an empty string is sent.
        String dataJson = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ret_code", 0);
            jsonObject.put("ret_msg", "success");
            jsonObject.put("code", code);
            String dataJson2 = jsonObject.toString();
            dataJson = dataJson2;
        } catch (Exception e) {
            SudLogger.e(TAG, e.toString());
        }
        notifyStateChange("a2ms-update-code", dataJson, listener);
    }

    @Override
    public String getGameState(String key) {
        CommandSink commandSink = this.stateStore;
        String str = "";
        if (commandSink != null) {
            String cacheData = ((CommandListener) commandSink).gameStates.get(key);
            // Two empty cases differ: no store gives an empty string, while a store without the
            // key gives {}.
            str = cacheData != null ? cacheData : "{}";
        }
        return str;
    }

    @Override
    public void notifyStateChange(String state, String dataJson, ISudListenerNotifyStateChange listener) {
        // Cached before any readiness check, so the latest payload per state is kept even when the
        // send below fails.
        if (this.stateStore != null) {
            ((CommandListener) this.stateStore).appStates.put(state, dataJson);
        }
        UnityCommandBridge bridge = UnityCommandBridge.INSTANCE;
        String tag = UnityCommandBridge.TAG;
        SudLogger.d(tag, "sendAppCustomCommandEvent");
        // Off the UI thread this only logs an error, and the send still continues.
        if (!ThreadUtils.checkUIThread()) {
            SudLogger.e(tag, "sendAppCustomCommandEvent, please call in UI/Main Thread");
        }
        String errorMsg;
        // First gate is that the SudMGSDK game object has reported ready; otherwise a listener
        // gets onFailure(-1) at once.
        if (!bridge.mgSDKGameReady) {
            LogUtils.j("SudUnityBridgeMgr",
                    "error sendAppCustomCommandEvent _sudMGSDKGameObjectReady state:" + state + "  dataJson:" + dataJson);
            errorMsg = "SudMGSDK GameObject not ready";
            if (listener != null) {
                listener.onFailure(-1, ReflectionUtils.formatRetMsg(-1, errorMsg));
                return;
            }
        } else {
            if (bridge.checkMG()) {
                // A fresh id per send; the listener is stored under it and the same id goes out as
                // ctx_id, linking the two.
                long ctxId = bridge.contextIdGenerator.nextId();
                if (listener != null) {
                    bridge.sendCustomCommandRequestTable.put(ctxId, listener);
                }
                String command = "";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ctx_id", ctxId);
                    jsonObject.put("state", state);
                    jsonObject.put("data_json", dataJson);
                    command = jsonObject.toString();
                } catch (Exception e) {
                    // an empty command is sent if the JSON cannot be built
                }
                // The method returns right after this, with no local success callback.
                UnityPlayerHolder.INSTANCE.sendUnityMessage("SudMGSDK", "OnAppCustomCommandEvent", command);
                return;
            }
            LogUtils.j("SudUnityBridgeMgr",
                    "error sendAppCustomCommandEvent checkMG  _sudUnityBridgeListener:" + bridge.bridge + "  state:" + state
                    + "  dataJson:" + dataJson);
            errorMsg = "please call init";
            if (listener != null) {
                listener.onFailure(-1, ReflectionUtils.formatRetMsg(-1, errorMsg));
                return;
            }
        }
        // Reached only when a gate failed and no listener was given; for example, pauseMG before
        // the game object is ready logs the not-ready message as a warning.
        SudLogger.w(tag, errorMsg);
    }

    @Override
    public boolean destroyMG() {
        // A second call skips everything below and still returns true.
        if (!this.destroyed) {
            this.destroyed = true;
            SudLogger.d(TAG, "_destroyMGInternal");
            LogUtils.j("UnityRealSudFSTAPPImpl", "_destroyMGInternal");
            LogUtils.j("UnityRealSudFSTAPPImpl", "notifyDestroyGame");
            SudLogger.d(TAG, "notifyDestroyGame");
            String dataJson = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mgId", this.mgId);
                jsonObject.put("unityFrameworkType", this.unityFrameworkType);
                jsonObject.put("gamePath", this.gamePath);
                String dataJson2 = jsonObject.toString();
                dataJson = dataJson2;
            } catch (Exception e) {
                SudLogger.e(TAG, e.toString());
            }
            LogUtils.j("UnityRealSudFSTAPPImpl", "notifyDestroyGame kApp2MgStateNotifyDestroyGame");
            SudLogger.d(TAG, "notifyDestroyGame kApp2MgStateNotifyDestroyGame");
            // The destroy event is sent before any of the teardown below.
            notifyStateChange("a2ms-notify-destroy-game", dataJson, new NotifyDestroyGameListener(this));
            UnityPlayerHolder holder = UnityPlayerHolder.INSTANCE;
            this.container.getViewTreeObserver().removeOnWindowFocusChangeListener(holder);
            UnityCommandBridge bridge = UnityCommandBridge.INSTANCE;
            // The shared bridge is reset only while it still points at this instance, so
            // destroying an older app leaves a newer app's requests and callbacks alone.
            if (bridge.bridge == this) {
                bridge.bridge = null;
                bridge.sendCustomCommandRequestTable.clear();
                bridge.pendingGameCommands.clear();
                bridge.gameReady = null;
            }
            BridgedUnityPlayer bridgedPlayer = holder.player;
            if (bridgedPlayer != null) {
                // The binding is released and cleared, then focus is reported lost and the player
                // paused before it is detached from its parent.
                bridgedPlayer.unbind(holder.binding);
                holder.binding = null;
            }
            holder.notifyWindowFocus(false);
            UnityPlayer player = holder.player;
            if (player != null) {
                player.pause();
            }
            holder.detachFromParent();
            CommandSink commandSink = this.stateStore;
            if (commandSink != null) {
                // fsmmgRef may yield null, and onGameDestroyed is called only when it does not.
                ISudFSMMG fsmmg = ((CommandListener) commandSink).fsmmgRef.get();
                if (fsmmg != null) {
                    fsmmg.onGameDestroyed();
                }
                this.stateStore = null;
            }
        }
        return true;
    }

    @Override
    public void startMG() {
        LogUtils.j("UnityRealSudFSTAPPImpl", "startMG");
        SudLogger.d(TAG, "startMG");
        // startMG and playMG both resume the player, but only playMG also sends a resume event.
        UnityPlayerHolder.INSTANCE.resumePlayer();
    }

    @Override
    public void stopMG() {
        LogUtils.j("UnityRealSudFSTAPPImpl", "stopMG");
        SudLogger.d(TAG, "stopMG");
    }

    @Override
    public void pauseMG() {
        LogUtils.j("UnityRealSudFSTAPPImpl", "pauseMG");
        SudLogger.d(TAG, "pauseMG");
        // Sent before the player pauses and with no listener, so a failed send is only logged as a
        // warning.
        notifyStateChange("a2ms-notify-pause-game", "{}", null);
        UnityPlayer player = UnityPlayerHolder.INSTANCE.player;
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void playMG() {
        LogUtils.j("UnityRealSudFSTAPPImpl", "playMG");
        SudLogger.d(TAG, "playMG");
        UnityPlayerHolder.INSTANCE.resumePlayer();
        notifyStateChange("a2ms-notify-resume-game", "{}", null);
    }

    /**
     * Returns the version from unity-dex.jar in codeDir, or null if loading, instantiating or the
     * version call throws anything.
     */
    public final String loadUnityVersion(String codeDir) {
        String unityPaht = (codeDir + File.separator) + "unity-dex.jar";
        try {
            // codeDir serves as jar folder, optimized output and native library path, and this
            // class's loader is the parent for the IUnityCore cast below.
            DexClassLoader classLoader = new DexClassLoader(unityPaht, codeDir, codeDir, getClass().getClassLoader());
            Class<?> clazz = classLoader.loadClass("tech.unity3d.core.UnityCoreImpl");
            IUnityCore unityCore = (IUnityCore) clazz.getConstructor(null).newInstance(null);
            String version = unityCore.getVersion();
            return version;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
