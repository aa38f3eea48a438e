/*
 * Validates an AsrOption, keeps one client shared by the process, and forwards each call as a
 * numbered command to a CommandHandler that runs on its own HandlerThread. create must come first.
 * It builds the handler and sends command 1 with the option, after which startSession, postAudio
 * and stopSession send commands 2, 3 and 4. destroy sends command 5, quits the looper and clears
 * the handler, so later calls only log a status error until create runs again. setDebugLevel and
 * setDebug change the level of the shared FileLogger and, at level 3 or below, may open a new log
 * file.
 */
package com.ishumei.smrtasr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.ishumei.smrtasr.core.AsrLogConfig;
import com.ishumei.smrtasr.core.CommandHandler;
import com.ishumei.smrtasr.log.FileLogger;
import com.ishumei.smrtasr.log.LogThreadFactory;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Executors;

public class SmRtAsrClient {
    /**
     * Settings handed to create. appId defaults to "default" and both URLs start filled, so create
     * rejects a URL only when it has been emptied.
     */
    public static class AsrOption {
        public String organization;
        public String appId = "default";
        public String accessKey;
        public String wsUrl = "wss://api-rtasr-sh.fengkongcloud.com/rtasr/v1/session";
        public String httpUrl = "https://api-rtasr-sh.fengkongcloud.com/rtasr/v1/session";
        /**
         * Has no setter. create overwrites it with the client's application context before the
         * option reaches the handler.
         */
        public Context ctx;

        public AsrOption() {
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setWsUrl(String wsUrl) {
            // A null or empty value keeps the current URL, so wsUrl cannot be emptied through this
            // setter. setHttpUrl accepts an empty value, which then fails create's check.
            if (!TextUtils.isEmpty(wsUrl)) {
                this.wsUrl = wsUrl;
            }
        }

        public void setHttpUrl(String httpUrl) {
            this.httpUrl = httpUrl;
        }

        public void setAccessKey(String accessKey) {
            this.accessKey = accessKey;
        }

        public String getOrganization() {
            return organization;
        }

        public String getAppId() {
            return appId;
        }

        public String getAccessKey() {
            return accessKey;
        }

        public String getWsUrl() {
            return wsUrl;
        }

        public String getHttpUrl() {
            return httpUrl;
        }

        public Context getCtx() {
            return ctx;
        }
    }

    /**
     * One client is shared by every create call. It holds only an application context, which lives
     * as long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    public static SmRtAsrClient instance;
    public final Context appContext;
    /**
     * Null until create starts the command thread, and null again after destroy. The session
     * methods check it to decide between sending a command and logging a status error.
     */
    public CommandHandler commandHandler;

    public SmRtAsrClient(Context context) {
        // Keeping the application context rather than the caller's context avoids holding an
        // Activity through the static instance.
        appContext = context.getApplicationContext();
    }

    /**
     * Returns null, leaving the shared instance untouched, when ctx or option is null or the
     * option fails validation. Otherwise it reuses or builds the instance and starts a new
     * sm-cmd-thread only when no handler exists. It then sends command 1 with the option. A second
     * create without destroy reuses the handler and delivers the new option, while a create after
     * destroy starts a fresh thread.
     */
    public static synchronized SmRtAsrClient create(Context ctx, AsrOption option) {
        AsrLogConfig.logger.debug("create");

        if (ctx == null) {
            AsrLogConfig.logger.error("2201, ctx is null");
            return null;
        }
        if (option == null) {
            AsrLogConfig.logger.error("2201, option is null");
            return null;
        }
        boolean parameterCorrect;
        synchronized (SmRtAsrClient.class) {
            // Organization must be non-empty and split on whitespace into exactly one token. "abc"
            // and "abc " pass, because trailing empty tokens are dropped. "ab c" and " abc" fail,
            // because the leading space yields an extra empty first token.
            if (TextUtils.isEmpty(option.getOrganization()) || option.getOrganization().split("\\s+").length != 1) {
                parameterCorrect = false;
                AsrLogConfig.logger.error("2201, option error: Organization is illegal.");
            } else if (TextUtils.isEmpty(option.getHttpUrl())) {
                parameterCorrect = false;
                AsrLogConfig.logger.error("2201, option error: HttpUrl is empty.");
            } else if (TextUtils.isEmpty(option.getWsUrl())) {
                parameterCorrect = false;
                AsrLogConfig.logger.error("2201, option error: WsUrl is empty.");
            } else {
                parameterCorrect = true;
            }
        }
        if (!parameterCorrect) {
            return null;
        }
        if (instance == null) {
            instance = new SmRtAsrClient(ctx);
        }
        // This carries the application context into the handler, replacing any ctx the option
        // held.
        option.ctx = instance.appContext;
        if (instance.commandHandler == null) {
            // The thread is started before getLooper, which waits until the new thread has
            // prepared its looper.
            HandlerThread handlerThread = new HandlerThread("sm-cmd-thread");
            handlerThread.start();
            instance.commandHandler = new CommandHandler(handlerThread.getLooper());
        }
        instance.commandHandler.sendCommand(1, option);
        return instance;

    }

    public synchronized void startSession(SessionConfig config) {
        AsrLogConfig.logger.debug("startSession");

        if (config == null) {
            AsrLogConfig.logger.error("2201, config is null");
            return;
        }
        // Goes through the shared instance set by create rather than this object, so the handler
        // checked is the one create built.
        if (instance.commandHandler != null) {
            instance.commandHandler.sendCommand(2, config);
        } else {
            AsrLogConfig.logger.error("2301, startSession status error");
        }
    }

    public synchronized void postAudio(byte[] audioData) {
        AsrLogConfig.logger.debug("postAudio");

        if (audioData == null || audioData.length == 0) {
            AsrLogConfig.logger.error("2201, post data is empty");
            return;
        }
        if (instance.commandHandler != null) {
            // A copy is sent so the caller may reuse or overwrite its buffer as soon as this
            // returns, while the command thread works on its own array.
            instance.commandHandler.sendCommand(3, Arrays.copyOf(audioData, audioData.length));
        } else {
            AsrLogConfig.logger.error("2301, postAudio status error");
        }
    }

    public synchronized void stopSession() {
        AsrLogConfig.logger.debug("stopSession");

        if (instance.commandHandler != null) {
            instance.commandHandler.sendCommand(4, null);
        } else {
            AsrLogConfig.logger.error("2301, stopSession status error");
        }
    }

    public synchronized void destroy() {
        AsrLogConfig.logger.debug("destroy");

        // The class lock keeps create from finding the handler set while it is being cleared.
        synchronized (SmRtAsrClient.class) {
            if (instance.commandHandler == null) {
                return;
            }
            // quitSafely lets messages that are already due finish before the looper ends, so a
            // command sent just before it is still handled.
            instance.commandHandler.sendCommand(5, null);
            instance.commandHandler.getLooper().quitSafely();
            // Clearing the handler makes later session calls log status errors and lets the next
            // create build a new thread.
            instance.commandHandler = null;
        }
    }

    // Levels of 3 and below also write the log to a file in the Downloads folder.
    public static void setDebugLevel(int debugLevel) {
        FileLogger logger = AsrLogConfig.logger;
        // The level is set before the try block, so it changes even if opening the file fails
        // below.
        logger.level = debugLevel;
        try {
            if (debugLevel <= 3) {
                if (logger.executor != null) {
                    // The previous single log thread is shut down before a new one replaces it, so
                    // repeated calls do not leave extra threads running.
                    logger.executor.shutdown();
                }
                logger.executor = Executors.newFixedThreadPool(1, new LogThreadFactory(logger));
                File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File logDir = new File(downloadDir, "smrtasrdir");
                // The mkdirs call inside this log message runs as a side effect, so the directory
                // may already exist by the time the next line checks it.
                Log.d("Smlog", "static initializer: " + logDir.exists() + "\uff0c " + logDir.mkdirs());
                if (logDir.exists() || logDir.mkdirs()) {
                    FileLogger.dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
                    File logFile = new File(logDir, FileLogger.dateFormat.format(new Date()) + ".log");
                    Log.d("Smlog", "static initializer: 2");
                    // The old writer is closed first, so each call at level 3 or below starts a
                    // new file named from the current time in yyyyMMdd_HHmmss_SSS form.
                    if (FileLogger.writer != null) {
                        FileLogger.writer.close();
                    }
                    FileLogger.writer = new FileWriter(logFile);
                }
            } else {
                // Above level 3 the log thread is stopped at once, and writes still pending are
                // dropped.
                logger.executor.shutdownNow();
                logger.executor = null;
            }
        } catch (Throwable e) {
            // Any failure, such as the file not opening, is only written to logcat and is not
            // passed to the caller.
            Log.d("Smlog", "static initializer: ");
        }
    }

    public static void setDebug(boolean debug) {
        // true maps to level 3, which turns file logging on. false maps to 4, which stops the log
        // thread.
        setDebugLevel(debug ? 3 : 4);
    }

    public String getSdkVersion() {
        return "1.1.0";
    }
}
