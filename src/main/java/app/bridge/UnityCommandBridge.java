/*
 * Routes custom commands between the Unity game and the app side. The singleton's constructor
 * registers a listener with UnityGameCustomCommandHandler, and each callback is re-posted through
 * ThreadUtils.postUITask before it is handled. A ready state sets mgSDKGameReady and fires a
 * one-shot GameObjectReadyListener. Other game commands are recorded by context id in
 * pendingGameCommands and handed to the app's CommandSink. sendCustomCommandCallback later answers
 * such a command once, with a JSON string sent to Unity through UnityPlayerHolder.
 */
package app.bridge;

import engine.hub.core.lifecycle.ContextIdGenerator;
import lorrador.core.game.runtime.unity.command.CommandListener;
import lorrador.core.game.runtime.unity.command.CommandSink;
import lorrador.unity.bridge.UnityFstAppImpl;
import lorrador.unity.bridge.UnityFsmStateHandle;
import app.unity.GameObjectReadyListener;
import app.unity.UnityPlayerHolder;

import java.util.HashMap;

import org.json.JSONObject;

import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.base.ThreadUtils;
import tech.renlefen.mgp.core.ISudListenerNotifyStateChange;
import tech.renlefen.mgp.engine.hub.real.unity.running.UnityGameCustomCommandHandler;
import tech.renlefen.mgp.logger.SudLogger;

public class UnityCommandBridge {
    public static final String TAG = "LorraDor " + UnityCommandBridge.class.getSimpleName();
    /**
     * Building this instance at class initialization registers the command listener, so the game
     * can call in as soon as the class is loaded.
     */
    public static final UnityCommandBridge INSTANCE = new UnityCommandBridge();
    /**
     * Must be a UnityFstAppImpl, because checkMG and the command path cast it. While it is null,
     * checkMG fails and game commands are dropped.
     */
    public UnityAppBridge bridge = null;
    public ContextIdGenerator contextIdGenerator = new ContextIdGenerator();
    /**
     * Maps a context id to the listener that waits for an app command result. The entry is removed
     * on the first callback, so each listener is notified at most once.
     */
    public final HashMap<Long, ISudListenerNotifyStateChange> sendCustomCommandRequestTable = new HashMap<>();
    // Context ids of game commands that still wait for a callback
    public final HashMap<Long, Boolean> pendingGameCommands = new HashMap<>();
    /**
     * Set once the ready state arrives and never reset here. Until then sendCustomCommandCallback
     * drops every reply.
     */
    public boolean mgSDKGameReady = false;
    /**
     * One-shot: it is called and cleared when the ready state arrives. If it is assigned after
     * that, this class does not call it.
     */
    public GameObjectReadyListener gameReady = null;

    /**
     * True only when bridge is set and its mgId is nonzero. A bridge that is not a UnityFstAppImpl
     * makes the cast throw.
     */
    public final boolean checkMG() {
        return this.bridge != null && ((UnityFstAppImpl) bridge).mgId != 0L;
    }
    public UnityCommandBridge() {
        UnityGameCustomCommandHandler.setIUnityGameCustomCommandListener(new UnityGameCustomCommandHandler.IUnityGameCustomCommandListener() {
            // Ignores state and passes dataJson to the waiting listener's onSuccess. If checkMG
            // fails, the table entry stays in place for a later callback with the same id.
            private void onAppCustomCommandEventCallbakAsync(long ctxId, String state, String dataJson) {
                SudLogger.d(TAG, "onAppCustomCommandEventCallback ctxId = " + ctxId + ", state = " + state + ", dataJson = " + dataJson);
                if (!checkMG()) {
                    return;
                }
                ISudListenerNotifyStateChange listener = sendCustomCommandRequestTable.get(ctxId);
                sendCustomCommandRequestTable.remove(ctxId);
                if (null != listener) {
                    listener.onSuccess(dataJson);
                }
            }

            private void onGameCustomCommandAsync(long ctxId, String cmd, String param, String state, String dataJson) {
                SudLogger.d(TAG, "onGameCustomCommand ctxId = " + ctxId + ", cmd = " + cmd + ", param = " + param + ", state = " + state + ", dataJson = " + dataJson);
                LogUtils.log("SudUnityBridgeMgr", "onGameCustomCommand" + LogUtils.formatParam("ctxId", ctxId) + LogUtils.formatParam("cmd", cmd) + LogUtils.formatParam("param", param) + LogUtils.formatParam("state", state) + LogUtils.formatParam("dataJson", dataJson));
                // The ready state is handled before the checkMG test, so readiness is recorded
                // even if the bridge is not initialized yet.
                if ("m2as-sud-mg-sdk-game-object-ready".equals(state)) {
                    LogUtils.log("SudUnityBridgeMgr", "notifySudMGSDKGameObjectReady");
                    SudLogger.d(TAG, "notifySudMGSDKGameObjectReady");
                    mgSDKGameReady = true;
                    if (null != gameReady) {
                        gameReady.onGameObjectReady();
                        gameReady = null;
                    }
                } else {
                    if (!checkMG()) {
                        LogUtils.log("SudUnityBridgeMgr", "error onGameCustomCommand checkMG  _sudUnityBridgeListener:" + bridge + "  ctxId:" + ctxId);
                        SudLogger.w(TAG, "please call init");
                        return;
                    }
                    // The command is marked pending before it is dispatched, so the handler can
                    // answer at once through sendCustomCommandCallback. For example, id 7 is put
                    // here, the first reply for 7 is sent and removes it, and a second reply for 7
                    // finds nothing and returns.
                    pendingGameCommands.put(ctxId, true);
                    if (bridge != null) {
                        UnityFstAppImpl app = (UnityFstAppImpl) bridge;
                        // If the app is destroyed or has no stateStore, the command stays pending
                        // without being dispatched.
                        if (!app.destroyed) {
                            CommandSink commandListener = app.stateStore;
                            if (commandListener != null) {
                                UnityFsmStateHandle handle = new UnityFsmStateHandle(ctxId, state);
                                ((CommandSink) commandListener).handleGameCommand(cmd, param, state, dataJson, handle);
                            }
                        }
                    }
                }
            }

            @Override
            public void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson) {
                // Both callbacks are handed to the UI thread, so the unsynchronized maps and flags
                // are touched from that thread.
                ThreadUtils.postUITask(() -> onAppCustomCommandEventCallbakAsync(ctxId, state, dataJson));
            }

            @Override
            public void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson) {
                ThreadUtils.postUITask(() -> onGameCustomCommandAsync(ctxId, cmd, param, state, dataJson));
            }
        });
    }

    /**
     * Sends a reply only if the game object is ready, the bridge passes checkMG, and ctxId is
     * still pending.
     */
    public void sendCustomCommandCallback(long ctxId, boolean isSuccess, String state, String dataJson) {
        SudLogger.d(TAG, "sendGameCustomCommandCallback");
        ThreadUtils.checkUIThread();
        String errMsg;
        String data = "";
        if (!mgSDKGameReady) {
            errMsg = "SudMGSDK GameObject not ready";
            SudLogger.w(TAG, errMsg);
            return;
        }
        if (!checkMG()) {
            errMsg = "please call init";
            SudLogger.w(TAG, errMsg);
            return;
        }
        // Get-then-remove allows one reply per command. An early return above leaves the entry
        // pending, so a later call can still answer it.
        Boolean res = this.pendingGameCommands.get(ctxId);
        this.pendingGameCommands.remove(ctxId);
        if (null == res || !res) {
            return;
        }
        // The JSON keys are ctx_id, is_success, state and data_json. If building fails, data stays
        // empty and that empty string is still sent.
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("ctx_id", ctxId);
            dataObj.put("is_success", isSuccess);
            dataObj.put("state", state);
            dataObj.put("data_json", dataJson);
            data = dataObj.toString();
        } catch (Exception e) {
        }
        UnityPlayerHolder.INSTANCE.sendUnityMessage("SudMGSDK", "OnGameCustomCommandCallback", data);
    }
}
