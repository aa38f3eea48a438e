/*
 * Keeps one process-wide game engine that loads a game scene into a container or web view, passes
 * messages from the game to the host's event handler, and sends host options on to the game, the
 * server or the game repository. init builds the single instance from a GameContext and sets up
 * file logging. Until then, the safe helpers and log do nothing or return null, and getInstance
 * throws. Each message from the game goes through onPreProcessMessage, which handles keep-alive
 * and log traffic itself and decides what reaches the handler. A hello from the game starts two
 * timers: one pings the game every second, and the other reloads the scene when keep-alives stop,
 * then reports an error after repeated reloads. leaveGame and destroy cancel those timers and
 * release the scene.
 */
package io.agora.gamesdk;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import io.agora.gamesdk.datasource.GameRepo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEngine {

    /**
     * Shared by every record the file formatter writes; its time is reset to the current clock
     * just before each record is formatted.
     */
    private static final Date mDate = new Date();
    private Logger mLogger = Logger.getLogger("AgoraGameEngine");
    private static GameEngine instance;
    /**
     * Level code exposed to the game through getGameLogLevel: 1 for CONFIG and finer, 2 for INFO,
     * 3 for WARNING and SEVERE, 4 for OFF. Any other Level leaves the previous value, which starts
     * at 3.
     */
    private static int gameLogLevel = 3;
    /**
     * Returned by gameEnv(); nothing in this class assigns it after class load.
     */
    private static int gameEnv = 0;

    /**
     * Serves GET_GAME_LIST in getOption and is passed to every GameScene this engine creates.
     */
    private final GameRepo mRepo = new GameRepo();

    /**
     * The scene currently loaded; null before the first loadGame and after leaveGame.
     */
    @Nullable
    private GameScene mGameScene;

    @NonNull
    private final GameContext mGameContext;

    private GameEngine(@NonNull GameContext gameContext) {
        mGameContext = gameContext;
        final LogConfig logConfig = gameContext.getLogConfig();
        // The level mapping runs before logger setup, so getGameLogLevel follows the configured
        // level even when file logging fails.
        convertEngineLogToGameLogLevel(logConfig.getLevel());
        // setupLogger returns false when the path names an existing file or the log file can't be
        // opened.
        if (!setupLogger(logConfig.getFilePath(), logConfig.getFileSizeInKB(), logConfig.getLevel(), gameContext.isDebuggable())) {
            log(Level.SEVERE, "init log failed, filePath=" + logConfig.getFilePath());
        }
    }

    /**
     * Both timers exist only from a game hello until the next reload, give-up or leaveGame; each
     * new hello replaces them.
     */
    private Timer mKeepLiveTimer = null;
    private Timer mReloadTimer = null;

    /**
     * With these values the game is pinged every 1000 ms, counts as stalled after 5 × 1000 = 5000
     * ms without a keep-alive, and is given up after 3 reloads in a row.
     */
    private static int mMaxKeepLiveCounts = 5;
    private static int mPerKeepLiveTimeMs = 1000;
    private static int mMaxReloadCounts = 3;

    /**
     * Time of the last hello or keep-alive; written by message handling and read on the reload
     * timer's thread.
     */
    private static long mLastKeepAliveTimems = 0L;

    /**
     * Reloads since the last keep-alive; onGameKeepAlive resets it to 0, but a new hello does not.
     */
    private static int mCurReloadTrys = 0;

    /**
     * Starts the watchdog for a newly loaded game and returns true so the hello is still forwarded
     * to the host.
     */
    private boolean onGameHello(JSONObject data) {
        mLastKeepAliveTimems = System.currentTimeMillis();

        // Cancelling first keeps a repeated hello from leaving two ping loops running.
        if (mKeepLiveTimer != null) {
            mKeepLiveTimer.cancel();
            mKeepLiveTimer = null;
        }
        mKeepLiveTimer = new Timer();
        mKeepLiveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("state", "keep_alive");
                    jsonObject.put("data", new JSONObject());

                    // TimerTask runs on the timer's own thread, so the scene call is posted to the
                    // main thread; mGameScene is read when the post runs, and a scene left in the
                    // meantime is skipped.
                    new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> {
                        if (mGameScene != null) {
                            mGameScene.postOperateToGame(1000, "GAME_STATE", jsonObject.toString());
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 0, mPerKeepLiveTimeMs);


        if (mReloadTimer != null) {
            mReloadTimer.cancel();
            mReloadTimer = null;
        }
        mReloadTimer = new Timer();
        // Checks every 3000 ms, starting at once. Example: a hello at 0 with no keep-alive after
        // it; the checks at 0 and 3000 see 0 and 3000 ms, both within 5000, and the check at 6000
        // sees 6000 > 5000 and reloads.
        mReloadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - mLastKeepAliveTimems > mMaxKeepLiveCounts * mPerKeepLiveTimeMs) {
                    //reload game

                    if (mCurReloadTrys >= mMaxReloadCounts) {
                        // Reached on the stall after three reloads with no keep-alive between
                        // them: both timers stop and the host gets a game_common_error GAME_STATE
                        // message instead of a fourth reload.
                        log("onReloadGame --> failed callback to ui begin ");

                        // The fields are copied to locals before use because the main thread can
                        // replace or clear them while this timer thread runs.
                        Timer reloadTimer = mReloadTimer;
                        if (reloadTimer != null) {
                            reloadTimer.cancel();
                        }
                        mReloadTimer = null;

                        Timer keepLiveTimer = mKeepLiveTimer;
                        if (keepLiveTimer != null) {
                            keepLiveTimer.cancel();
                        }
                        mKeepLiveTimer = null;

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("state", "game_common_error");

                            JSONObject data = new JSONObject();
                            data.put("code", 60001);
                            data.put("msg", "game may be crash");

                            jsonObject.put("data", data);

                            // The host handler is called directly on this timer thread, not on the
                            // main thread.
                            IGameEngineEventHandler handler = safeGetEventHandler();
                            if (handler != null) {
                                handler.onMessage("GAME_STATE", jsonObject.toString());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        log("onReloadGame --> failed callback to ui end ");

                        return;
                    }

                    // reloadGame cancels both timers, this one included, so no more checks run
                    // until the reloaded game sends a new hello; the counter is raised afterwards
                    // and carries over to that hello.
                    reloadGame();

                    mCurReloadTrys++;
                }
            }
        }, 0, mPerKeepLiveTimeMs * 3);

        return true;
    }

    /**
     * Records liveness and clears the reload count; returning false keeps keep-alives from
     * reaching the host.
     */
    private boolean onGameKeepAlive(JSONObject data) {
        mLastKeepAliveTimems = System.currentTimeMillis();
        mCurReloadTrys = 0;
        return false;
    }

    /**
     * Game log lines go only to the engine log and are not forwarded.
     */
    private boolean onGameLog(String dataJson) {
        log("[onGameLog] game_log" + dataJson);
        return false;
    }

    /**
     * Decides per message state whether safeOnMessage forwards it: hello and unknown states return
     * true, keep_alive and game_log return false. A body that isn't JSON or has no state field is
     * logged and returns false, so it is dropped.
     */
    private boolean onPreProcessMessage(String dataJson) {
        log("onPreProcessMessage --> msgdata " + dataJson);

        //如果这个函数返回false,数据不会抛到上层,由sdk内部消化
        boolean ret = false;
        try {
            switch (new JSONObject(dataJson).getString("state")) {
                case "game_common_hello":
                    ret = onGameHello(new JSONObject(dataJson));
                    break;
                case "keep_alive":
                    ret = onGameKeepAlive(new JSONObject(dataJson));
                    break;
                case "game_log":
                    ret = onGameLog(dataJson);
                    break;
                default:
                    log("onPreProcessMessage --> msgdata " + dataJson + " other state " + new JSONObject(dataJson).getString("state"));
                    ret = true;
                    break;
            }
        } catch (JSONException jsonException) {
            log("onPreProcessMessage --> msgdata " + dataJson + " parseerror " + jsonException.getMessage());
        }
        return ret;
    }

    /**
     * Stops the watchdog and asks the current scene, on the main thread, to update its config;
     * only the game's next hello restarts the timers.
     */
    private void reloadGame() {
        if (mReloadTimer != null) {
            mReloadTimer.cancel();
            mReloadTimer = null;
        }

        if (mKeepLiveTimer != null) {
            mKeepLiveTimer.cancel();
            mKeepLiveTimer = null;
        }

        new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (mGameScene != null) {
                    mGameScene.updateConfig();
                }
            }
        });

    }

    /**
     * 安全获取EventHandler
     */
    @Nullable
    public static IGameEngineEventHandler safeGetEventHandler() {
        // Reads the handler from the singleton's GameContext; null when init hasn't run or the
        // context holds no handler.
        if (instance == null) {
            return null;
        }

        return instance.getEngineConfig().eventHandler;
    }

    /**
     * 安全获取游戏上下文
     */
    @Nullable
    public static GameContext safeGetGameContext() {
        // Returns the same GameContext object that was passed to init.
        if (instance == null) {
            return null;
        }

        return instance.getEngineConfig();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void safeHandleOption(
            boolean get,
            int operationId,
            String option,
            boolean result,
            String extra
    ) {
        // A true get selects onGetOptionResult, otherwise onSetOptionResult; the line is logged
        // after the callback returns, and nothing happens without an instance or a handler.
        if (instance != null) {
            IGameEngineEventHandler handler = instance.getEngineConfig().eventHandler;
            if (handler != null) {
                if (get) {
                    handler.onGetOptionResult(operationId, option, result, extra);
                    log("onGetOptionResult --> operationId=" + operationId + "," + "option=" + option + "," + "result=" + result + "," + "msg=" + extra);
                } else {
                    handler.onSetOptionResult(operationId, option, result, extra);
                    log("onSetOptionResult --> operationId=" + operationId + "," + "option=" + option + "," + "result=" + result + "," + "msg=" + extra);
                }
            }
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void safeOnMessage(String messageId, String dataJson) {
        if (instance != null) {
            log("onMessage --> messageId=" + messageId + "," + " dataJson=" + dataJson);
            IGameEngineEventHandler handler = instance.getEngineConfig().eventHandler;

            // Pre-processing runs even with no handler, so the watchdog and keep-alive bookkeeping
            // work regardless; the host sees the message only when a handler exists and this
            // returned true.
            boolean process = instance.onPreProcessMessage(dataJson);

            if (handler != null && process) {
                handler.onMessage(messageId, dataJson);
            }

        }
    }

    private final void convertEngineLogToGameLogLevel(Level level) {
        if (level == Level.ALL || level == Level.FINEST || level == Level.FINER || level == Level.FINE || level == Level.CONFIG) {
            gameLogLevel = 1;
        }

        if (level == Level.INFO) {
            gameLogLevel = 2;
        }

        if (level == Level.WARNING || level == Level.SEVERE) {
            gameLogLevel = 3;
        }

        if (level == Level.OFF) {
            gameLogLevel = 4;
        }
    }

    private boolean setupLogger(@NonNull String filePath,
                                int fileSizeInKB,
                                Level level,
                                boolean debuggable) {
        // Logger.getLogger returns the same logger for the same name for the whole process, so
        // after destroy and a new init the first setup's handlers stay and this call's path, size
        // and level are not applied.
        if (mLogger.getHandlers().length != 0) {
            return true;
        }

        try {
            mLogger.setLevel(level);
            // Keeps records away from parent handlers so only the two handlers added below write
            // them.
            mLogger.setUseParentHandlers(false);
            File logFilePath = new File(filePath);
            // A path that names an existing file can't hold the log directory, so setup fails.
            if (logFilePath.isFile()) { // This is not a folder
                return false;
            }
            // If the directory still doesn't exist after this, the FileHandler constructor throws
            // IOException and setup returns false.
            logFilePath.mkdirs();
            String logFile = logFilePath.getAbsolutePath() + File.separator + "AGORA_GAME_SDK.log";
            // One file capped at fileSizeInKB × 1024 bytes (512 KB gives 524288). With a count of
            // 1, FileHandler starts that same file over when it is full, and append keeps earlier
            // content on reopen. A size of 0 gives a limit of 0, which FileHandler treats as
            // unlimited.
            java.util.logging.Handler fileHandler = new FileHandler(logFile, fileSizeInKB * 1024, 1, true);
            fileHandler.setFormatter(new Formatter() {
                @Override
                public String format(LogRecord record) {
                    mDate.setTime(System.currentTimeMillis());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    // Each record becomes one line: local time, level name and message, without
                    // the logger name or any thrown exception.
                    return sdf.format(mDate) + " " + record.getLevel() + " " + record.getMessage() + System.lineSeparator();
                }
            });
            mLogger.addHandler(fileHandler);

            java.util.logging.Handler console = new java.util.logging.Handler() {

                @Override
                public void publish(LogRecord record) {
                    // Nothing passes this handler unless the context is debuggable and the record
                    // meets the level set below.
                    if (!debuggable || !isLoggable(record)) {
                        return;
                    }
                    if (record.getLevel() == Level.SEVERE) {
                        mLogger.getName();
                        record.getMessage();
                    } else if (record.getLevel() == Level.WARNING) {
                        mLogger.getName();
                        record.getMessage();
                    } else if (record.getLevel() == Level.INFO) {
                        mLogger.getName();
                        record.getMessage();
                    } else if (record.getLevel() == Level.CONFIG) {
                        mLogger.getName();
                        record.getMessage();
                    }

                }

                @Override
                public void flush() {
                }

                @Override
                public void close() throws SecurityException {
                }
            };
            console.setLevel(level);
            mLogger.addHandler(console);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * You could use the method to attach the logger that has already been created in your project.
     *
     * @param logger Your custom logger which is responsible for printing the log messages that work for debug.
     */
    public void attachCurrentLogger(@NonNull Logger logger) {
        // Later log calls go to this logger; the handlers added by setupLogger stay on the logger
        // they were added to and are not moved over.
        mLogger = logger;
    }

    @NonNull
    public GameContext getEngineConfig() {
        return mGameContext;
    }

    public static String getVersion() {
        return "1.0.3";
    }

    /**
     * 创建GameEngine instance.
     * 当您的 RTM token 要过期时，请调用 {@link GameEngine#renewToken(String)} 重新申请。
     *
     * @param gameContext 游戏上下文
     * @return 0 成功
     */
    public static int init(@NonNull GameContext gameContext) {
        // Double-checked creation: only the first successful call builds an instance, and later
        // calls return 0 and ignore their GameContext until destroy clears it. A constructor
        // exception gives -1.
        try {
            // create instance
            if (instance == null) {
                synchronized (GameEngine.class) {
                    if (instance == null) {
                        instance = new GameEngine(gameContext);
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            log(Level.SEVERE, "GameEngine#init error: " + e.getMessage());
            return -1;
        }
    }


    public int renewToken(@NonNull String rtmToken) {
        try {
            // Works on the singleton's context, not on this object's; returns -3 before init and
            // -1 if setting the token throws.
            final GameContext gameContext = safeGetGameContext();
            if (gameContext == null) {
                log(Level.SEVERE, "GameEngine#renewToken error: GameContext is null");
                return -3;
            }
            gameContext.setRtmToken(rtmToken);
            return 0;
        } catch (Exception e) {
            log(Level.SEVERE, "GameEngine#renewToken error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * 加载游戏。若已有游戏且容器相同则只更新配置，否则销毁原游戏后重新创建。
     */
    public synchronized int loadGame(@NonNull GameOptions options,
                                     @NonNull ViewGroup viewGroup) {

        log("GameEngine#loadGame");

        // The first load builds the scene on the calling thread.
        if (this.mGameScene == null) {
            this.mGameScene = new GameScene(
                    options,
                    mRepo,
                    viewGroup
            );
        } else if (this.mGameScene.getWebView() == null || this.mGameScene.getWebView().getParent() != viewGroup) {

            // A missing web view or a different container tears down the old scene and builds a
            // new one on the main thread. Off the main thread, that work is posted to the front of
            // the main queue, so the method returns 0 before the swap runs and outside this lock.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper())
                        .postAtFrontOfQueue(() -> {
                            leaveGame();

                            this.mGameScene = new GameScene(
                                    options,
                                    mRepo,
                                    viewGroup
                            );
                        });
            } else {
                leaveGame();
                this.mGameScene = new GameScene(
                        options,
                        mRepo,
                        viewGroup
                );
            }


        } else {
            // Same container: the scene is kept and only its config is refreshed.
            this.mGameScene.updateConfig();
        }

        return 0;
    }

    public synchronized int loadGame(@NonNull GameOptions options,
                                     @NonNull WebView webview) {

        log("GameEngine#loadGame");

        if (this.mGameScene == null) {
            this.mGameScene = new GameScene(
                    options,
                    mRepo,
                    webview
            );
        } else if (this.mGameScene.getWebView() != webview) {

            // Here the scene is replaced when it holds a different WebView instance, compared by
            // identity; threading follows the ViewGroup overload.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper())
                        .postAtFrontOfQueue(() -> {
                            leaveGame();

                            this.mGameScene = new GameScene(
                                    options,
                                    mRepo,
                                    webview);
                        });
            } else {
                leaveGame();
                this.mGameScene = new GameScene(
                        options,
                        mRepo,
                        webview);
            }

        } else {
            this.mGameScene.updateConfig();
        }

        return 0;
    }

    public int leaveGame() {
        // Timers are cancelled even when no scene is loaded; that case returns -8.
        if (mReloadTimer != null) {
            mReloadTimer.cancel();
            mReloadTimer = null;
        }

        if (mKeepLiveTimer != null) {
            mKeepLiveTimer.cancel();
            mKeepLiveTimer = null;
        }

        if (this.mGameScene != null) {
            log("GameEngine#leaveGame");
            this.mGameScene.destroy();
            this.mGameScene = null;
            return 0;
        }
        return -8;
    }

    /**
     * 通知 game view 进行 setOption 操作
     *
     * @param operateId 操作 id
     * @param option    操作的参数，标示具体操作的方法
     * @param data      操作的数据
     * @return 0 表示请求成功，非 0 失败
     */
    public int setOption(int operateId, String option, String data) {
        if (this.mGameScene != null) {
            // GAME_STATE goes to the game and every other option goes to the server; the scene's
            // result is returned as is, and -3 means no scene is loaded.
            if (option.equals("GAME_STATE")) {
                return mGameScene.postOperateToGame(operateId, option, data);
            }
            return mGameScene.postOperateToServer(operateId, option, data);
        }
        return -3;
    }

    /**
     * 进行 getOption 操作
     *
     * @param operateId 操作 id
     * @param option    操作的参数，标示具体操作的方法
     * @param data      操作的数据
     * @return <0 表示没有处理该请求
     */
    public int getOption(int operateId, String option, String data) {
        // Only GET_GAME_LIST is handled, and it needs no loaded scene; any other option returns
        // -4.
        if (option.equals("GET_GAME_LIST")) {
            return mRepo.getGameList(operateId, data);
        }
        return -4;
    }


    /**
     * Destroy the GameEngine Instance and its all resources.
     *
     * @return 0 表示没有问题，-8 表示尚未初始化。
     */
    public static int destroy() {
        // Logged first because log discards messages once instance is null.
        log("GameEngine#destroy");
        if (instance != null) {
            instance.leaveGame();
            // Clearing instance lets a later init build a fresh engine.
            instance = null;
            return 0;
        }
        return -8;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void log(Level level, @NonNull String msg) {
        // Messages sent before init assigns instance, including any from inside the constructor,
        // or after destroy, are discarded.
        if (instance != null) {
            instance.mLogger.log(level, msg);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void log(@NonNull String msg) {
        if (instance != null) {
            instance.mLogger.log(Level.INFO, msg);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static int getGameLogLevel() {
        return gameLogLevel;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static int gameEnv() {
        return gameEnv;
    }

    /**
     * 获取GameEngine 单例
     *
     * @return GameEngine 单例
     */
    @NonNull
    public static GameEngine getInstance() {
        // Throws instead of returning null, so callers must call init first.
        if (instance == null) {
            throw new NullPointerException("You need to invoke GameEngine#init first.");
        }
        return instance;
    }
}
