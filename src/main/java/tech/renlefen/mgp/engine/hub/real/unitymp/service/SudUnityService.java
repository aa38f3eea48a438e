/*
 * Hosts a Unity player for a remote client: the client binds, gets the AIDL stub, asks it to
 * create the player, then drives pause, resume, focus, surface and input through it. Creating the
 * player starts SudUnityMPPlayerActivity with a core path; when the activity reports its view, the
 * player is kept in mUnityPlayer and registered UnityEventListeners get onUnityCreated. Most stub
 * calls are posted to mHandler and run on the main thread in call order, while event injection,
 * unitySendMessage and isUnityPlayerCreated run on the calling binder thread. Game and app custom
 * commands arrive through the Bridge callbacks and go to the same listener list. destroyMG tears
 * the player down and kills this process.
 */
package tech.renlefen.mgp.engine.hub.real.unitymp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.unity3d.player.UnityPlayer;

import sud.mgp.engine.hub.real.unity.mp.remote.UnityAidlService;
import sud.mgp.engine.hub.real.unity.mp.remote.UnityMPPlayer;
import sud.mgp.engine.hub.real.unity.mp.remote.UnityEventListener;
import sud.mgp.util.text.StringUtils;

import java.lang.reflect.Method;

import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.engine.hub.real.unity.running.UnityGameCustomCommandHandler;
import tech.renlefen.mgp.logger.SudLogger;

/**
 * Registered in onCreate as the Bridge for UnityGameCustomCommandHandler, so its two callbacks at
 * the end relay game commands to the remote listeners.
 */
public class SudUnityService extends Service implements UnityGameCustomCommandHandler.Bridge {
    private static final String _TAG = "LorraDor " + SudUnityService.class.getSimpleName();
    private static final String FILE_TAG = "SudUnityService";

    /**
     * Written by setForeground on a binder thread and read by checkActivityState; while false, a
     * destroyed player activity is not restarted.
     */
    private boolean isForeground;
    /**
     * Core path from the last createUnityPlayer call, reused when checkActivityState has to start
     * the activity again.
     */
    private String mCorePath;
    public UnityMPPlayer mUnityPlayer;
    /**
     * Built without a looper argument, so it uses the looper of the thread that constructs the
     * service, which for a Service is the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Kept so destroyUnityForcibly kills this same process.
     */
    private int mMyPid;
    /**
     * Set by destroyMG and never cleared; once true, checkActivityState never restarts the
     * activity.
     */
    private boolean isCallDestroy;

    /**
     * Remote listeners added through registerListener; every broadcast over them must be paired as
     * beginBroadcast then finishBroadcast.
     */
    private RemoteCallbackList<UnityEventListener> mListenerList = new RemoteCallbackList<>();

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
     * after destruction.
     */
    private static SudUnityService sSudUnityService;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.Config config = LogUtils.getConfig();
        // isSpace("LorraDor") is false, so the global tag always becomes "LorraDor".
        config.globalTag = StringUtils.isSpace("LorraDor") ? "util" : "LorraDor";
        mMyPid = android.os.Process.myPid();
        SudLogger.d(_TAG, "onCreate pid:" + mMyPid);
        LogUtils.file(FILE_TAG, "onCreate");
        sSudUnityService = this;

        // From here on, custom commands from the game reach onGameCustomCommand and
        // onAppCustomCommandEventCallback below.
        UnityGameCustomCommandHandler.setIUnityGameCustomCommandListener(this);
    }

    /**
     * Handed to SudUnityMPPlayerActivity before it is started; the activity calls back once its
     * Unity view exists and again when it is destroyed.
     */
    private SudUnityMPPlayerActivity.UnityMPActivityListener mOnUnityViewCreatedListener = new SudUnityMPPlayerActivity.UnityMPActivityListener() {
        @Override
        public void onUnityViewCreated(UnityMPPlayer unityPlayer) {
            SudLogger.d(_TAG, "onUnityViewCreated:" + unityPlayer);
            LogUtils.file(FILE_TAG, "onUnityViewCreated:" + unityPlayer);
            mUnityPlayer = unityPlayer;
            // A failing listener call is logged here so it does not propagate into the activity's
            // callback.
            try {
                notifyOnUnityCreated();
            } catch (Exception e) {
                e.printStackTrace();
                SudLogger.e(_TAG, "error onUnityViewCreated:" + LogUtils.getStackTraceString(e));
                LogUtils.file(FILE_TAG, "error onUnityViewCreated:" + LogUtils.getStackTraceString(e));
            }
        }

        @Override
        public void onActivityDestroy() {
            SudLogger.d(_TAG, "onActivityDestroy");
            LogUtils.file(FILE_TAG, "onActivityDestroy");
            // The 500 ms delay lets state settle before deciding to restart: if destroyMG arrives
            // 200 ms after the activity dies, isCallDestroy is already true when the check runs,
            // so nothing is restarted.
            mHandler.postDelayed(() -> check(), 500);
        }

        private void check() {
            checkActivityState();
        }
    };

    /**
     * Restarts the player activity only when all four checks pass: a player exists, no destroy was
     * requested, the client is in the foreground and the activity is not already created. Each
     * failing check logs its reason and returns.
     */
    private void checkActivityState() {
        if (mUnityPlayer == null) {
            SudLogger.d(_TAG, "checkActivityState mUnityPlayer is null");
            LogUtils.file(FILE_TAG, "checkActivityState mUnityPlayer is null");
            return;
        }
        if (isCallDestroy) {
            SudLogger.d(_TAG, "checkActivityState isCallDestroy");
            LogUtils.file(FILE_TAG, "checkActivityState isCallDestroy");
            return;
        }
        if (!isForeground) {
            SudLogger.d(_TAG, "checkActivityState but no foreground");
            LogUtils.file(FILE_TAG, "checkActivityState but no foreground");
            return;
        }
        if (SudUnityMPPlayerActivity.isCreated) {
            SudLogger.d(_TAG, "checkActivityState activity is running");
            LogUtils.file(FILE_TAG, "checkActivityState activity is running");
            return;
        }
        startUnityPlayerActivity(mCorePath);
    }

    public static SudUnityService getInstance() {
        return sSudUnityService;
    }

    /**
     * When a player already exists, no second activity is started; the created callback is
     * replayed so all current listeners get onUnityCreated again.
     */
    private void intentStartUnityPlayerActivity(String corePath) {
        SudLogger.d(_TAG, "intentStartUnityPlayerActivity");
        LogUtils.file(FILE_TAG, "intentStartUnityPlayerActivity");
        if (mUnityPlayer != null) {
            mOnUnityViewCreatedListener.onUnityViewCreated(mUnityPlayer);
        } else {
            // The listener is set before startActivity so the new activity can report its view to
            // this service.
            SudUnityMPPlayerActivity.setOnUnityMPPlayerActivityListener(mOnUnityViewCreatedListener);
            startUnityPlayerActivity(corePath);
        }
    }

    private void notifyOnUnityCreated() throws RemoteException {
        // beginBroadcast takes a snapshot of the listeners; the finally block must call
        // finishBroadcast even if a listener throws, or the next beginBroadcast would fail.
        int size = mListenerList.beginBroadcast();
        try {
            for (int index = 0; index < size; index++) {
                UnityEventListener listener = mListenerList.getBroadcastItem(index);
                if (listener != null) {
                    listener.onUnityCreated();
                }
            }
        } finally {
            mListenerList.finishBroadcast();
        }
    }


    private void startUnityPlayerActivity(String corePath) {
        SudLogger.d(_TAG, "startUnityPlayerActivity");
        LogUtils.file(FILE_TAG, "startUnityPlayerActivity");
        Intent intent = new Intent(this, SudUnityMPPlayerActivity.class);
        intent.putExtra("SudUnityPlayer-LIBRARYPATH", corePath);
        // Needed because the activity is started from a Service context rather than from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        SudLogger.d(_TAG, "onBind");
        LogUtils.file(FILE_TAG, "onBind");
        // Every bind gets the same stub instance, which is built when the service is constructed.
        return mStub;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SudLogger.d(_TAG, "onDestroy");
        LogUtils.file(FILE_TAG, "onDestroy");
        sSudUnityService = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SudLogger.d(_TAG, "onStartCommand");
        LogUtils.file(FILE_TAG, "onStartCommand");
        // With START_NOT_STICKY the system does not recreate the service after killing its process
        // unless new start requests are pending.
        return Service.START_NOT_STICKY;
    }

    private UnityAidlService.UnityAidlStub mStub = new UnityAidlService.UnityAidlStub() {
        @Override
        public void pause() {
            mHandler.post(() -> pauseUnity());
        }

        @Override
        public void resume() {
            mHandler.post(() -> resumeUnity());
        }

        @Override
        public void setForeground(boolean value) {
            // The flag is written on the binder thread before posting, so a delayed check already
            // queued sees the new value; the posted task then runs the check on the main thread.
            isForeground = value;
            mHandler.post(() -> onForegroundChanged(value));
        }

        @Override
        public void setSurface(Surface value) {
            mHandler.post(() -> updateDisplay(value));
        }

        @Override
        public boolean injectMotionEvent(MotionEvent event) {
            // Runs on the binder thread instead of via mHandler so the boolean result can be
            // returned; it is false while no player exists.
            if (mUnityPlayer != null) {
                return mUnityPlayer.injectEvent(event);
            }
            return false;
        }

        @Override
        public void setWindowFocus(boolean isFocus) {
            mHandler.post(() -> onWindowFocusChanged(isFocus));
        }

        @Override
        public boolean injectKeyEvent(KeyEvent event) {
            if (mUnityPlayer != null) {
                return mUnityPlayer.injectEvent(event);
            }
            return false;
        }

        @Override
        public void createUnityPlayer(String value) {
            SudLogger.d(_TAG, "createUnityPlayer corePath:" + value);
            LogUtils.file(FILE_TAG, "createUnityPlayer corePath:" + value);
            // Posted so the activity start and the write of mCorePath happen on the main thread,
            // in order with other stub calls.
            mHandler.post(() -> startUnityPlayer(value));
        }

        @Override
        public void destroyMG() {
            // Set before posting so any activity check that runs before the destroy task returns
            // early.
            isCallDestroy = true;
            mHandler.post(() -> destroyUnityForcibly());
        }

        @Override
        public void notifySurfaceChanged() {
            mHandler.post(() -> sendSurfaceChanged());
        }

        @Override
        public void unitySendMessage(String gameObjectName, String functionName, String message) {
            LogUtils.file(FILE_TAG, "unitySendMessage data:" + message);
            // Calls UnityPlayer's static UnitySendMessage directly on the binder thread; only the
            // message text is logged, not the object or function name.
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, message);
        }

        @Override
        public boolean isUnityPlayerCreated() {
            return mUnityPlayer != null;
        }

        @Override
        public void registerListener(UnityEventListener listener) {
            // Removing any earlier entry first means a repeated register call for the same
            // listener leaves one entry, not two.
            unregisterListener(listener);
            mListenerList.register(listener);
            // The current count is read here only for logging.
            int size = mListenerList.getRegisteredCallbackCount();
            SudLogger.d(_TAG, "registerListener listener size = " + size);
            LogUtils.file(FILE_TAG, "registerListener listener size = " + size);
        }

        @Override
        public void unregisterListener(UnityEventListener listener) {
            mListenerList.unregister(listener);
            int size = mListenerList.getRegisteredCallbackCount();
            SudLogger.d(_TAG, "unregisterListener listener size = " + size);
            LogUtils.file(FILE_TAG, "unregisterListener listener size = " + size);
        }

        private void pauseUnity() {
            SudLogger.d(_TAG, "pause");
            LogUtils.file(FILE_TAG, "pause");
            // Calls arriving before the activity has reported its view are dropped, not queued for
            // later.
            if (mUnityPlayer != null) {
                mUnityPlayer.pause();
            }
        }

        private void resumeUnity() {
            SudLogger.d(_TAG, "resume");
            LogUtils.file(FILE_TAG, "resume");
            if (mUnityPlayer != null) {
                mUnityPlayer.resume();
            }
        }

        private void onForegroundChanged(boolean value) {
            SudLogger.d(_TAG, "onForegroundChange:" + value);
            LogUtils.file(FILE_TAG, "onForegroundChange:" + value);
            checkActivityState();
        }

        private void updateDisplay(Surface value) {
            SudLogger.d(_TAG, "setSurface:" + value);
            LogUtils.file(FILE_TAG, "setSurface" + value);

            if (mUnityPlayer != null) {
                callUpdateDisplayInternal(mUnityPlayer, value);
            }
        }

        /**
         * 调用mUnityPlayer updateDisplayInternal
         */
        protected void callUpdateDisplayInternal(UnityMPPlayer unityMPPlayer, Surface value) {
            try {
                // Looks up the non-public updateDisplayInternal(int, Surface) declared on
                // UnityPlayer and invokes it on the given player with 0 and the new surface; any
                // failure, including the method being absent, is only logged.
                Method method = UnityPlayer.class.getDeclaredMethod("updateDisplayInternal", int.class, Surface.class);
                method.setAccessible(true);
                Object result = method.invoke(unityMPPlayer, 0, value);
                SudLogger.d(UnityMPPlayer.TAG, "callUpdateDisplayInternal:" + result);
                LogUtils.file("SudMPUnityPlayer", "callUpdateDisplayInternal:" + result);
            } catch (Exception e) {
                SudLogger.e(UnityMPPlayer.TAG, "异常 callUpdateDisplayInternal:" + LogUtils.getStackTraceString(e));
                LogUtils.file("SudMPUnityPlayer", "异常 callUpdateDisplayInternal:" + LogUtils.getStackTraceString(e));
            }
        }

        private void startUnityPlayer(String value) {
            // Stored first so that a later restart from checkActivityState uses the same path.
            mCorePath = value;
            intentStartUnityPlayerActivity(value);
        }

        /**
         * 强制关闭引擎，杀掉整个进程
         */
        private void destroyUnityForcibly() {
            // Order matters: the service stops itself, then the player is paused, loses focus and
            // is flagged force-destroyed before destroy is called. The finally block kills the
            // process even when a step throws, so nothing of this process outlives the call.
            try {
                SudLogger.d(_TAG, "destroyMG");
                LogUtils.file(FILE_TAG, "destroyMG");
                stopSelf();
                if (mUnityPlayer != null) {
                    mUnityPlayer.pause();
                    mUnityPlayer.windowFocusChanged(false);
                    SudLogger.d(UnityMPPlayer.TAG, "forceDestroy");
                    LogUtils.file("SudMPUnityPlayer", "forceDestroy");
                    mUnityPlayer.isForceDestroyed = true;
                    mUnityPlayer.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
                SudLogger.e(_TAG, "error destroyMG:" + LogUtils.getStackTraceString(e));
                LogUtils.file(FILE_TAG, "error destroyMG:" + LogUtils.getStackTraceString(e));
            } finally {
                android.os.Process.killProcess(mMyPid);
            }
        }

        private void onWindowFocusChanged(boolean isFocus) {
            SudLogger.d(_TAG, "windowFocusChanged:" + isFocus);
            LogUtils.file(FILE_TAG, "windowFocusChanged:" + isFocus);
            if (mUnityPlayer != null) {
                mUnityPlayer.windowFocusChanged(isFocus);
            }
        }

        private void sendSurfaceChanged() {
            SudLogger.d(_TAG, "onSurfaceChanged");
            LogUtils.file(FILE_TAG, "onSurfaceChanged");
            if (mUnityPlayer != null) {
                // Does nothing when the player is not yet created.
                callSendSurfaceChangedEvent(mUnityPlayer);
            }
        }

        /**
         * 调用mUnityPlayer sendSurfaceChangedEvent
         */
        protected void callSendSurfaceChangedEvent(UnityMPPlayer unityMPPlayer) {
            try {
                // Same reflection approach as callUpdateDisplayInternal, for the no-argument
                // sendSurfaceChangedEvent; failures are logged and swallowed.
                Method method = UnityPlayer.class.getDeclaredMethod("sendSurfaceChangedEvent");
                method.setAccessible(true);
                method.invoke(unityMPPlayer);
                SudLogger.d(UnityMPPlayer.TAG, "sendSurfaceChangedEvent");
                LogUtils.file("SudMPUnityPlayer", "sendSurfaceChangedEvent");
            } catch (Exception e) {
                SudLogger.e(UnityMPPlayer.TAG, "异常 sendSurfaceChangedEvent:" + LogUtils.getStackTraceString(e));
                LogUtils.file("SudMPUnityPlayer", "异常 sendSurfaceChangedEvent:" + LogUtils.getStackTraceString(e));
            }
        }
    };

    @Override
    public void onAppCustomCommandEventCallback(long roomId, String appBizData, String dataJson) {
        String message = "onAppCustomCommandEventCallback ctxId:" + roomId + " state:" + appBizData + " dataJson:" + dataJson;
        SudLogger.d(_TAG, message);
        LogUtils.file(FILE_TAG, message);
        try {
            int size = mListenerList.beginBroadcast();
            try {
                for (int index = 0; index < size; index++) {
                    UnityEventListener listener = mListenerList.getBroadcastItem(index);
                    if (listener != null) {
                        listener.onAppCustomCommandEventCallback(roomId, appBizData, dataJson);
                    }
                }
            } finally {
                mListenerList.finishBroadcast();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SudLogger.e(_TAG, "通知异常 onAppCustomCommandEventCallback:" + LogUtils.getStackTraceString(e));
            LogUtils.file(FILE_TAG, "通知异常 onAppCustomCommandEventCallback:" + LogUtils.getStackTraceString(e));
        }
    }

    @Override
    public void onGameCustomCommand(long roomId, String gameBizData, String dataJson, String appBizData, String dataJson1) {
        String message = "onGameCustomCommand ctxId:" + roomId + " cmd:" + gameBizData + " param:" + dataJson + " state:" + appBizData + " dataJson:" + dataJson1;
        SudLogger.d(_TAG, message);
        LogUtils.file(FILE_TAG, message);
        try {
            int size = mListenerList.beginBroadcast();
            try {
                for (int index = 0; index < size; index++) {
                    UnityEventListener listener = mListenerList.getBroadcastItem(index);
                    if (listener != null) {
                        listener.onGameCustomCommand(roomId, gameBizData, dataJson, appBizData, dataJson1);
                    }
                }
            } finally {
                mListenerList.finishBroadcast();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SudLogger.e(_TAG, "通知异常 onGameCustomCommand:" + LogUtils.getStackTraceString(e));
            LogUtils.file(FILE_TAG, "通知异常 onGameCustomCommand:" + LogUtils.getStackTraceString(e));
        }
    }
}
