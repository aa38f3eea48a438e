/*
 * Drives a Unity player that lives in a bound service. It starts and binds that service, creates
 * the player once connected, and keeps the player's surface, foreground flag, pause state and
 * input flag in line with the host. Commands travel both ways as JSON through unitySendMessage.
 * Context ids tie each outbound app event to its reply in pendingCallbacks, and each inbound game
 * command to its reply in pendingSuccess. The two command callbacks repost their work to the UI
 * thread, where the send methods are also expected to run. Binding and player creation both wait
 * for startGameCalled, the foreground state and no destroy call.
 */
package app.unity.bridge.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.Surface;
import android.widget.FrameLayout;

import engine.hub.core.lifecycle.AppLifecycle;
import engine.hub.core.lifecycle.ContextIdGenerator;
import lorrador.core.game.runtime.unity.command.CommandSink;
import engine.hub.core.runtime.game.unity.bridge.BridgeOwnerState;
import engine.hub.core.runtime.game.unity.bridge.GameCommandCallback;
import engine.hub.core.runtime.game.unity.bridge.GameReadyHandler;
import sud.mgp.engine.hub.real.unity.mp.remote.UnityAidlService;
import sud.mgp.engine.hub.real.unity.mp.remote.UnityEventListener;
import sudcommon.util.android.app.ReflectionUtils;

import app.unity.bridge.UnitySurfaceView;

import java.util.HashMap;

import org.json.JSONObject;

import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.base.ThreadUtils;
import tech.renlefen.mgp.core.ISudListenerNotifyStateChange;
import tech.renlefen.mgp.engine.hub.real.unitymp.service.SudUnityService;
import tech.renlefen.mgp.logger.SudLogger;

public class UnityBridgeManager implements AppLifecycle.AppStateObserver {
    public static final String TAG = "LorraDor " + UnityBridgeManager.class.getSimpleName();
    public Activity activity;
    public final FrameLayout container;
    public UnityBridgeListener owner = null;
   public UnitySurfaceView sink;
    /**
     * Supplies the ctx_id for each outbound app event.
     */
    public ContextIdGenerator idGenerator = new ContextIdGenerator();
    /**
     * Holds the callbacks for outbound app events, keyed by ctx_id. An entry is removed when a
     * matching reply arrives while a session is active.
     */
    public final HashMap<Long, ISudListenerNotifyStateChange> pendingCallbacks = new HashMap<>();
   /**
    * Marks inbound game commands that are awaiting a reply. sendGameCustomCommandCallback removes
    * the entry, so each ctx_id is answered at most once.
    */
   public final HashMap<Long, Boolean> pendingSuccess = new HashMap<>();

    /**
     * Set when the game reports its ready state. Both send methods refuse to send while it is
     * false.
     */
    public boolean gameObjectReady = false;
   /**
    * Stops createUnityPlayer from creating a second player. It is read from the service on connect
    * and set by onUnityCreated.
    */
   public boolean unityPlayerReady;
     /**
      * Null until the service connects, and cleared again on disconnect.
      */
     public UnityAidlService unityBinder;
    //  game事件监听
    public GameReadyListener gameListener = null;
   /**
    * Binding and player creation do nothing while this is false.
    */
   public boolean startGameCalled;

    /**
     * Once set, it blocks binding, the delayed rebind after a disconnect, player creation and the
     * state replay in onUnityCreated.
     */
    public boolean destroyCalled = false;
    /**
     * Replayed to the player as resume or pause when the player reports creation.
     */
    public boolean resumed = true;          // 生命周期
    public boolean inputEnabled = true;
    public Surface surface;         // 缓存 surface
    /**
     * Handed to the service when the player is created.
     */
    public String launchParams;


    public UnityBridgeManager(
            Activity activity,
            FrameLayout container,
            UnityBridgeListener owner
    ) {
        this.activity = activity;
        this.container = container;
        this.owner = owner;
        // Registers for app display changes, which drive foreground updates, binding and player
        // creation.
        registerManager();
    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SudLogger.d(TAG, "onServiceConnected");
            LogUtils.j("SudUnityMPBridgeMgr", "onServiceConnected");
            UnityAidlService binder;
            if (service == null) {
                binder = null;
            } else {
                // reuse the local implementation when the service runs in this process
                IInterface localInterface = service.queryLocalInterface("tech.renlefen.mgp.engine.hub.real.unitymp.service.IUnityAidlInterface");
                binder = localInterface instanceof UnityAidlService
                        ? (UnityAidlService) localInterface
                        : new UnityAidlService.UnityAidlStub.Proxy(service);
            }
            // Published before the calls below, so notifyForeground and createUnityPlayer see the
            // new binder.
            unityBinder = binder;
            notifyForeground();
            try {
                // When the service already holds a player, this makes createUnityPlayer below skip
                // creation.
                unityPlayerReady = unityBinder.isUnityPlayerCreated();
            } catch (RemoteException e) {
                SudLogger.d(TAG, "call isCreatedUnityPlayer error:" + LogUtils.m(e));
                LogUtils.j("SudUnityMPBridgeMgr", "call isCreatedUnityPlayer error:" + LogUtils.m(e));
            }

            if (unityBinder == null) {

                LogUtils.j("SudUnityMPBridgeMgr", "registerUnityListener mBinder is null");
            } else {
                try {
                    // Registered before the player is created below, so its onUnityCreated reaches
                    // unityCallback.
                    unityBinder.registerListener(unityCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    SudLogger.d(TAG, "callSetSurface error:" + LogUtils.m(e));
                    LogUtils.j("SudUnityMPBridgeMgr", "callSetSurface error:" + LogUtils.m(e));
                }
            }
            createUnityPlayer();
        }




        @Override
        public void onServiceDisconnected(ComponentName name) {
            SudLogger.d(TAG, "onServiceDisconnected");
            LogUtils.j("SudUnityMPBridgeMgr", "onServiceDisconnected");
            // Cleared so that bindUnityService passes its non-null check when it rebinds.
            unityBinder = null;
            if (!destroyCalled) {
                // Rebinds after 2000 ms. destroyCalled is checked again when the task runs,
                // because destroy may be called during the delay.
                ThreadUtils.postDelayedUITask(() -> {
                    if (!destroyCalled) {
                        SudLogger.d(TAG, "onServiceDisconnected delay running bindUnityService");
                        LogUtils.j("SudUnityMPBridgeMgr", "onServiceDisconnected delay running bindUnityService");
                        bindUnityService();
                    }
                }, 2000);
            }
        }
    };
   public UnityEventListener unityCallback = new UnityEventListener.UnityEventAdapter() {

        @Override
        public void onUnityCreated() {
            LogUtils.j("SudUnityMPBridgeMgr", "onUnityCreated");
            SudLogger.d(TAG, "onUnityCreated");
            // Set before the destroy check, so the flag is correct even after destroy.
            unityPlayerReady = true;
            if (destroyCalled) return;
            // Replays the pause state, input flag and cached surface, which may have changed
            // before the player existed. A null surface is passed on as is.
            if (unityBinder != null) {
                try {
                    // 同步生命周期
                    if (resumed) {
                        unityBinder.resume();
                    } else {
                        unityBinder.pause();
                    }
                    unityBinder.setInputEnabled(inputEnabled);
                    unityBinder.setSurface(surface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson) {
            // Reposted to the UI thread, where the maps and the owner are used.
            ThreadUtils.postUITask(new Runnable() {
                @Override
                public void run() {
                    String msg ="onAppCustomCommandEventCallback ctxId = " + ctxId + ", state = " + state + ", dataJson = " + dataJson;
                    SudLogger.d(TAG, msg);
                    LogUtils.j("SudUnityMPBridgeMgr", msg);
                    // With no active session the reply is dropped, and its callback stays in
                    // pendingCallbacks.
                    if (!isSessionActive()) {
                        return;
                    }
                    // The entry is removed before use, so a ctx_id triggers its callback at most
                    // once. A reply for an unknown or repeated id does nothing.
                    ISudListenerNotifyStateChange callback = pendingCallbacks.get(ctxId);
                    pendingCallbacks.remove(ctxId);
                    if (callback != null) {
                        callback.onSuccess(dataJson);
                    }
                }
            });
        }

        @Override
        public void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson) {
            ThreadUtils.postUITask(new Runnable() {
                @Override
                public void run() {
                    SudLogger.d(TAG, "onGameCustomCommand ctxId = " + ctxId + ", cmd = " + cmd + ", param = " + param + ", state = " + state + ", dataJson = " + dataJson);
                    LogUtils.j("SudUnityMPBridgeMgr",
                            "onGameCustomCommand" + LogUtils.a("ctxId", ctxId) + LogUtils.a("cmd", cmd)
                                    + LogUtils.a("param", param) + LogUtils.a("state", state) + LogUtils.a("dataJson", dataJson));
                    // The ready state is handled before the session check, so it is recorded even
                    // without a session. It is never forwarded to the command sink.
                    if ("m2as-sud-mg-sdk-game-object-ready".equals(state)) {
                        LogUtils.j("SudUnityMPBridgeMgr", "notifySudMGSDKGameObjectReady");
                        SudLogger.d(TAG, "notifySudMGSDKGameObjectReady");
                        gameObjectReady = true;
                        // The listener is cast to GameReadyHandler without a check.
                        if (gameListener != null) {
                            ((GameReadyHandler) gameListener).onGameObjectReady();
                        }
                        return;
                    }

                    if (!isSessionActive()) {
                        LogUtils.j("SudUnityMPBridgeMgr", "error onGameCustomCommand checkMG " + " _sudUnityBridgeListener:" + owner + "  ctxId:" + ctxId);
                        SudLogger.w(TAG, "please call init");
                        return;
                    }
                    // Recorded before dispatch, so one reply for this ctx_id is accepted even when
                    // no sink handles the command.
                    pendingSuccess.put(ctxId, true);

                    UnityBridgeListener listener = owner;
                    if (listener != null) {
                        // The owner must be a BridgeOwnerState. Commands are dropped while it is
                        // detached or has no sink.
                        BridgeOwnerState ownerState = (BridgeOwnerState) listener;
                        if (!ownerState.detached && ownerState.commandSink != null) {
                            GameCommandCallback commandCallback = new GameCommandCallback(ctxId, state, ownerState.commandHandler);
                            ((CommandSink) ownerState.commandSink).handleGameCommand(cmd, param, state, dataJson, commandCallback);
                        }
                    }
                }
            });
        }
    };
    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns the value it stores, so a caller can assign and test in one expression.
     */
    public static boolean setUnityPlayerReady(UnityBridgeManager manager, boolean ready) {
        manager.unityPlayerReady = ready;
        return ready;
    }

    public final boolean isForeground() {
        // Only RESUME and UNKNOW count as foreground. Every other state returns false.
        AppLifecycle.AppState appState = AppLifecycle.Holder.INSTANCE.appState;
        if (appState == AppLifecycle.AppState.RESUME) {
            return true;
        }
        return appState == AppLifecycle.AppState.UNKNOW;
    }

    public final void bindUnityService() {
        // The non-null check makes repeated calls from surfaceCreated, display changes and the
        // disconnect retry do nothing while bound.
        if (unityBinder != null || destroyCalled || !startGameCalled) {
            SudLogger.d(TAG, "bindUnityService intecept mBinder:" + unityBinder + " _isCalledDestroyMG:" + destroyCalled
                    + " isCallStartGame:" + startGameCalled);
            LogUtils.j("SudUnityMPBridgeMgr", "bindUnityService intecept mBinder:" + unityBinder + " _isCalledDestroyMG:" + destroyCalled
                    + " isCallStartGame:" + startGameCalled);
            return;
        }

        // Nothing is bound in the background. onAppDisplayChanged calls this again once the app is
        // in the foreground.
        if (!isForeground()) {
            SudLogger.d(TAG, "bindUnityService not the foreground");
            LogUtils.j("SudUnityMPBridgeMgr", "bindUnityService not the foreground");
            return;
        }
        SudLogger.d(TAG, "bindUnityService");
        LogUtils.j("SudUnityMPBridgeMgr", "bindUnityService");
        Intent intent = new Intent(activity, SudUnityService.class);
        // The service is started as well as bound, so its run is not tied to this binding alone.
        activity.startService(intent);
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public final boolean isSessionActive() {
        UnityBridgeListener listener = owner;
        // A session is active when the owner exists and has a nonzero contextId. The owner must be
        // a BridgeOwnerState.
        return listener != null && ((BridgeOwnerState) listener).contextId != 0L;
    }

    public void callUnitySendMessage(
            String gameObject,
            String methodName,
            String message
    ) throws RemoteException {
        // Does nothing while unbound, and a RemoteException from the service reaches the caller.
        if (unityBinder != null) {
            LogUtils.j("SudUnityMPBridgeMgr", "callUnitySendMessage data:" + message);
            //  Unity 执行 UnitySendMessage
            unityBinder.unitySendMessage(gameObject, methodName, message);
        }
    }


    /**
     * Answers an inbound game command. It sends only if the game is ready, a session is active and
     * pendingSuccess holds true for ctxId. For example, after onGameCustomCommand records id 7,
     * the first call with 7 sends, and a second call finds no entry and returns.
     */
    public void sendGameCustomCommandCallback(
            long ctxId, boolean isSuccess,
            String state,
            String dataJson) throws RemoteException {
        SudLogger.d(TAG, "sendGameCustomCommandCallback:" + ctxId);

        // Off the UI thread this only logs, and the call still goes ahead.
        if (!ThreadUtils.checkUIThread()) {
            SudLogger.e(TAG, "sendAppCustomCommandEvent, please call in UI/Main Thread");
        }

        if (!gameObjectReady) {
            String msg = "SudMGSDK GameObject not ready";
            SudLogger.w(TAG, msg);
            LogUtils.j("SudUnityMPBridgeMgr", msg);
            return;
        }
        if (!isSessionActive()) {
            String msg = "please call init";
            SudLogger.w(TAG, msg);
            LogUtils.j("SudUnityMPBridgeMgr", msg);
            return;
        }
        Boolean aBoolean = pendingSuccess.get(ctxId);

        // The entry is removed before the check, so a missing or false entry is also cleared and
        // never answered.
        pendingSuccess.remove(ctxId);
        if (aBoolean == null || !aBoolean) {
            return;
        }

        // If building the JSON throws, the empty string is sent instead.
        String json = "";
        try {
            final JSONObject jsonObj = new JSONObject();
            jsonObj.put("ctx_id", ctxId);
            jsonObj.put("is_success", isSuccess);
            jsonObj.put("state", state);
            jsonObj.put("data_json", dataJson);
            json = jsonObj.toString();
        } catch (Exception ignore) {
        }
        callUnitySendMessage("SudMGSDK", "OnGameCustomCommandCallback", json);
    }


    /**
     * Sends an app event to the game. When a callback is given, it is stored under a fresh ctx_id
     * until the game replies. Failures before sending go to the callback with code -1, or are only
     * logged when there is no callback.
     */
    public void sendAppCustomCommandEvent(
            String state,
            String dataJson,
            ISudListenerNotifyStateChange callback
    ) throws RemoteException {
        SudLogger.d(TAG, "sendAppCustomCommandEvent");

        if (!ThreadUtils.checkUIThread()) {
            SudLogger.e(TAG, "sendAppCustomCommandEvent, please call in UI/Main Thread");
        }

        if (!gameObjectReady) {
            String msg = "SudMGSDK GameObject not ready";
            SudLogger.d(TAG, msg);
            LogUtils.j("SudUnityMPBridgeMgr", "sendAppCustomCommandEvent GameObjectNotReady!!!" + " state:" + state + "  dataJson:" + dataJson);
            if (callback != null) {
                callback.onFailure(-1, ReflectionUtils.formatRetMsg(-1, msg));
            } else {
                SudLogger.w(TAG, msg);
            }
            return;
        }

        if (!isSessionActive()) {
            LogUtils.j("SudUnityMPBridgeMgr", "error sendAppCustomCommandEvent checkMG " + " _sudUnityBridgeListener:" + owner + "  state:" + state + "  dataJson:" + dataJson);
            String msg = "please call init";
            if (callback != null) {
                callback.onFailure(-1, ReflectionUtils.formatRetMsg(-1, msg));
            } else {
                SudLogger.w(TAG, msg);
            }
            return;
        }

        // Without a callback an unbound send is allowed and dropped by callUnitySendMessage. With
        // a callback it fails here instead of waiting for a reply that cannot come.
        if (callback != null && unityBinder == null) {
            callback.onFailure(-1, ReflectionUtils.formatRetMsg(-1, "unity service not bound"));
            return;
        }

        // The id is drawn only after the checks pass, so rejected calls use no ids.
        long ctxId = idGenerator.nextId();

        // Stored before sending, so the reply always finds its entry.
        if (callback != null) {
            pendingCallbacks.put(ctxId, callback);
        }
        String json = "";
        try {
            final JSONObject jsonObj = new JSONObject();
            jsonObj.put("ctx_id", ctxId);
            jsonObj.put("state", state);
            jsonObj.put("data_json", dataJson);
            json = jsonObj.toString();
        } catch (Exception ignore) {
        }
        callUnitySendMessage("SudMGSDK", "OnAppCustomCommandEvent", json);
    }

    /**
     * Pushes the current foreground flag to the service. It is called on connect and on every
     * display change.
     */
    public final void notifyForeground() {
        if (unityBinder == null) {
            SudLogger.d(TAG, "callIsForeground but mBinder is null");
            LogUtils.j("SudUnityMPBridgeMgr", "callIsForeground but mBinder is null");
        } else {
            try {
                boolean isForeground = isForeground();
                unityBinder.setForeground(isForeground);
            } catch (Exception e) {
                e.printStackTrace();
                SudLogger.d(TAG, "callIsForeground error:" + LogUtils.m(e));
                LogUtils.j("SudUnityMPBridgeMgr", "callIsForeground error:" + LogUtils.m(e));
            }
        }
    }

    /**
     * Creates the player only when the game was started, the binder is bound, the app is in the
     * foreground, destroy was not called and no player exists yet. Otherwise it logs which
     * condition stopped it. It runs after each connection and on each return to the foreground.
     */
    public final void createUnityPlayer() {
        if (!startGameCalled) {
            SudLogger.d(TAG, "callCreateUnityPlayer but no call startGame");
            LogUtils.j("SudUnityMPBridgeMgr", "callCreateUnityPlayer but no call startGame");
        } else {
            if (unityBinder == null) {
                SudLogger.d(TAG, "callCreateUnityPlayer but mBinder is null");
                LogUtils.j("SudUnityMPBridgeMgr", "callCreateUnityPlayer but mBinder is null");
            } else {
                if (!isForeground()) {
                    SudLogger.d(TAG, "callCreateUnityPlayer not the foreground");
                    LogUtils.j("SudUnityMPBridgeMgr", "callCreateUnityPlayer not the foreground");
                } else {
                    if (destroyCalled) {
                        SudLogger.d(TAG, "callCreateUnityPlayer but _isCalledDestroyMG");
                        LogUtils.j("SudUnityMPBridgeMgr", "callCreateUnityPlayer but _isCalledDestroyMG");
                    } else {
                        if (!unityPlayerReady) {
                            try {
                                // unityPlayerReady is set by onUnityCreated, not here.
                                unityBinder.createUnityPlayer(launchParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                                SudLogger.d(TAG, "callCreateUnityPlayer error:" + LogUtils.m(e));
                                LogUtils.j("SudUnityMPBridgeMgr", "callCreateUnityPlayer error:" + LogUtils.m(e));
                            }
                        } else {
                            SudLogger.d(TAG, "callCreateUnityPlayer but UnityPlayer is Ready");
                            LogUtils.j("SudUnityMPBridgeMgr", "callCreateUnityPlayer but UnityPlayer is Ready");
                        }
                    }
                }
            }
        }
    }

    public final void registerManager() {
        AppLifecycle lifecycle = AppLifecycle.Holder.INSTANCE;
        // Removing first means a repeated call does not register this manager twice.
        lifecycle.observers.remove(this);
        lifecycle.observers.add(this);
    }


    /**
     * Static so that BridgeSurfaceCallback can push the cached surface. With no binder the surface
     * stays only in the cache, for onUnityCreated to replay.
     */
    public static void applySurface(UnityBridgeManager manager) {
        if (manager.unityBinder != null) {
            try {
                manager.unityBinder.setSurface(manager.surface);
            } catch (Exception e) {
                e.printStackTrace();
                SudLogger.d(TAG, "callSetSurface error:" + LogUtils.m(e));
                LogUtils.j("SudUnityMPBridgeMgr", "callSetSurface error:" + LogUtils.m(e));
            }
        } else {
            LogUtils.j("SudUnityMPBridgeMgr", "callSetSurface mBinder is null");
        }
    }

    /**
     * Reports the new foreground state to the service. On becoming foreground it retries the
     * binding and player creation that were skipped in the background. Both calls return early
     * when there is nothing to do.
     */
    @Override
    public void onAppDisplayChanged(AppLifecycle.AppState appState) {
        LogUtils.j("SudUnityMPBridgeMgr", "onAppDisplayChanged:" + appState);
        SudLogger.d(TAG, "onAppDisplayChanged:" + appState);
        notifyForeground();
        if (isForeground()) {
            bindUnityService();
            createUnityPlayer();
        }
    }



}
