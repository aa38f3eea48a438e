/*
 * Sets up native crash-dump capture. The class loads the qhvc_breakpad library once when it is
 * first initialized. init then reads the SDK config, trims a trailing slash from the dump
 * directory and retries the library load. It passes the path and four config fields to the native
 * initial method. Because init reads QHVCSdk's config, that config must be set before init runs;
 * otherwise init only logs an error.
 */
package com.qihoo.livecloud.crashupload;

import android.text.TextUtils;

import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.SDKUtils;
import com.qihoo.livecloud.tools.Stats;

public class QHVCNativeCrashHandler {
    /**
     * Set by loadSo; init calls initial only when this is true, so a failed load quietly skips
     * native setup.
     */
    private static boolean loadSoSuccess = false;

    private QHVCSdkConfig mConfig;

    static {
        loadSo();
    }

    private QHVCNativeCrashHandler() {
    }

    private static class QHVCNativeCrashHandlerHold {
        /**
         * The holder class defers construction until getInstance first touches it.
         */
        private static QHVCNativeCrashHandler instance = new QHVCNativeCrashHandler();
    }

    /**
     * Null or empty fields become "non", so native code always receives a non-empty string; for
     * example, an unset user id is passed as "non".
     */
    private static synchronized String checkParam(final String param) {
        return TextUtils.isEmpty(param) ? "non" : param;
    }

    public static QHVCNativeCrashHandler getInstance() {
        return QHVCNativeCrashHandlerHold.instance;
    }

    private static void loadSo() {
        // Skips the load once it has succeeded, so the load is only retried after a failed attempt
        // in the static initializer.
        if (!loadSoSuccess) {
            loadSoSuccess = SDKUtils.loadLibrary(Stats.getContext(), "qhvc_breakpad");
        }
    }

    public void init(final String crashDumpSavePath) {
        mConfig = QHVCSdk.getInstance().getConfig();

        // With a null or empty path, init stores the config but loads nothing and configures
        // nothing.
        if (!TextUtils.isEmpty(crashDumpSavePath)) {
            String tmpCrashDumpSavePath = crashDumpSavePath;
            // For example, "/sdcard/dumps/" becomes "/sdcard/dumps".
            if (tmpCrashDumpSavePath.endsWith("/")) {
                // remove the last '/'
                tmpCrashDumpSavePath = tmpCrashDumpSavePath.substring(0, tmpCrashDumpSavePath.length() - 1);
            }

            loadSo();

            if (null != mConfig) {
                if (loadSoSuccess) {
                    initial(tmpCrashDumpSavePath, checkParam(mConfig.getBusinessId()),
                            checkParam(mConfig.getAppVersion()),
                            checkParam(mConfig.getMachineId()),
                            checkParam(mConfig.getUserId()));
                }
            } else {
                Logger.e("LiveCloud_crashUpload", "ERROR! QHVCSdkConfig is null, QHVCNativeCrashHandler can't initialized.");
            }
        }
    }

    // Called from native code after a crash dump has been written
    private static void nativeCrashCallback(final String crashDumpFile) {
        new StringBuilder().append("ian, nativeCrash, nativeCrashCallback, path : ").append(crashDumpFile);
        Logger.i("Logger", "ian, nativeCrashCallback, path= " + crashDumpFile);
    }

    public void crashTest() {
        crashTest1();
    }

    // Sets up the native crash handler; dumps are saved under crashDumpSavePath
    private native void initial(String crashDumpSavePath, String business_id, String appv, String mid, String uin);

    //for test
    private native void crashTest1();
}
