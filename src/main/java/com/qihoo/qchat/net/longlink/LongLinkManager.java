/*
 * Bridges Java to the native "qchat" library and the Mars long-link stack through static methods.
 * The static initializer loads the library and ignores any failure, so a missing library shows up
 * only when a native method is first called. doInit runs its setup once: it resolves a config
 * directory, registers a MarsAppCallback with AppLogic, stores the LonglinkCallback, starts
 * PlatformComm on the main looper and then calls native init. doLogin fills in the Mars account
 * before calling native login, so doInit must come first for the account to be set. Native code
 * can reach the stored callback through getCallback.
 */
package com.qihoo.qchat.net.longlink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mars.app.AppLogic;
import com.tencent.mars.comm.PlatformComm;

import java.io.File;

public class LongLinkManager {

    /**
     * Non-null only after doInit and never reset, so it also serves as the run-once guard.
     */
    private static MarsAppCallback marsAppCallback;

    private static LonglinkCallback callback;

    public static final String TAG = "qchat.long";

    static {
        loadDefaultQchatLibrary();
    }

    /**
     * Any Throwable, including UnsatisfiedLinkError, is swallowed here.
     */
    private static void loadDefaultQchatLibrary() {
        try {
            //加载qchat.so
            System.loadLibrary("qchat");
        } catch (Throwable e) {

        }
    }

    public native static void enableConsoleLog(boolean enable);

    public native static void log(String tag, String msg);

    public static void doInit(Context context, String path, LonglinkCallback callback) {
        // Later calls do nothing, including replacing the callback passed in.
        if (marsAppCallback == null) {
            marsAppCallback = new MarsAppCallback();
            marsAppCallback.marsConfigPath = ensureQchatConfigPath(context, path);
            AppLogic.setCallBack(marsAppCallback);

            new StringBuilder().append("logpath ").append(marsAppCallback.marsConfigPath);
            LongLinkManager.callback = callback;
        /** start core**/
            PlatformComm.init(context.getApplicationContext(), new Handler(Looper.getMainLooper()));
            LongLinkManager.init();
        }

    }

    public static void doLogin(UserInfo userInfo) {
        if(marsAppCallback != null) {
            // The account uin is set to a fixed value for every user. Only the user name comes
            // from UserInfo.
            marsAppCallback.marsAccount.uin = 1L;
            marsAppCallback.marsAccount.userName = userInfo.user_id;
        }
        // Native login runs even if doInit never ran. In that case no account fields are set.
        login(userInfo);
    }

    public static void doLogout() {
        logout();
    }

    private static String ensureQchatConfigPath(Context context) {
        // Tries the app's internal files directory first and falls back to the external cache
        // directory if that cannot be created.
        String savePath = context.getFilesDir().getAbsolutePath() + "/qchat/";
        if(!ensureDir(savePath)) {
            savePath = context.getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/qchat/";
            ensureDir(savePath);
        }
        return savePath;
    }

    private static String ensureQchatConfigPath(Context context, String path) {
        // A null or empty custom path falls back to the default location.
        if(TextUtils.isEmpty(path)) {
            return ensureQchatConfigPath(context);
        }

        // For example, path "/data/x" becomes "/data/x/qchat/". If that cannot be created, the
        // default location is used instead.
        String savePath = path + "/qchat/";
        if(!ensureDir(savePath)) {
            return ensureQchatConfigPath(context);
        }
        return savePath;
    }

    /**
     * Returns true for an existing path. Otherwise it calls mkdirs and reports whether the path
     * exists afterwards.
     */
    private static boolean ensureDir(String savePath) {
        File dir = new File(savePath);
        if(!dir.exists()) {
            dir.mkdirs();
            return dir.exists();
        }
        return true;
    }

    protected static LonglinkCallback getCallback() {return callback;}

    public native static void onForeground(boolean isForeground);

    public native static void onActive(boolean isActive);

    private native static void init();

    private native static void login(UserInfo userInfo);

    private native static void logout();

    public native static void config(String[] key, String[] val, int[] valType);

    public native static void getMsg(byte[] msg);

    public native static String getLogFilename();


}
