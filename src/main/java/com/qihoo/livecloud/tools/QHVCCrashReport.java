/*
 * Turns on a crash-reporting library that sits in a separately loaded plugin and is reached only
 * by reflection. setEnable records the request and lets a cloud-control setting veto it. If still
 * enabled, initProxy makes the plugin usable, installing it first if needed, and its Callback runs
 * init on success. Every log line goes through MyLog, which prints only while sDebug is set.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.util.Log;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;
import com.qihoo.livecloud.plugin.ILiveCloudPlugin.PluginCallback;

import java.lang.reflect.Method;

public class QHVCCrashReport {
    private static final String PLUGIN = "crashreport";
    private static final String VERSION = "1.0.0.18052303";
    private static final String TAG = "CRASH_REPORT";
    /**
     * Package-visible so MyLog can read it; it gates all logging here and, in init, the library's
     * own log visibility.
     */
    static boolean sDebug;

    /**
     * Last value passed to setEnable, kept even when cloud control vetoes it, so
     * updateAfterCloudControl can retry.
     */
    private static boolean sEnable;
    /**
     * Set only after the library's init call returns normally, which stops a second
     * initialisation.
     */
    private static boolean sInit;

    /**
     * Passing false only records the flag; nothing here undoes an earlier init.
     */
    public static void setEnable(final Context context, boolean enable) {
        sEnable = enable;
        MyLog.i(TAG, "set enable=" + enable);

        if (enable) {
            // When no config parses, trans is null and the caller's true stands; with upload_dump
            // 0, enable turns false and no plugin work starts.
            CloudControlTrans trans = CloudControlTrans.fromJsonString(CloudControlManager.getInstance().getConfigJson(context));
            if (trans != null) {
                enable = trans.upload_dump == 1;
                if (!enable) {
                    MyLog.i(TAG, "set enable, but cloud control is " + trans.upload_dump);
                }
            }
        }

        if (enable) {
            // init runs only from onSuccess, which may fire at once or later, after a plugin
            // install completes.
            initProxy(context, new Callback() {
                @Override
                public void onSuccess() {
                    MyLog.i(TAG, "init ret=" + init(context));
                }

                @Override
                public void onFailed(int ret) {
                    MyLog.i(TAG, "not init, because ret=" + ret);
                }
            });
        }
    }

    /**
     * Re-runs setEnable(true) only if enable was last requested, so the newer cloud config decides
     * again; a false sEnable leaves everything alone.
     */
    public static void updateAfterCloudControl(Context context) {
        MyLog.i(TAG, "update after cloud control, enable=" + sEnable);
        if (sEnable) {
            setEnable(context, true);
        }
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * Each branch ends in onSuccess or onFailed; a load result of 0 means success and any other
     * value is passed on as the failure code. In the download branch the callback fires only from
     * onComplete or onCancel, while onStart and onProgress just log.
     */
    private static void initProxy(final Context context, final Callback callback) {
        final QHVCCrashReportPlugin plugin = QHVCCrashReportPlugin.getInstance();
        plugin.setDefaultPluginInstalled(false);
        if (plugin.isDefaultPluginInstalled()) {
            MyLog.d(TAG, "default %s plugin installed", PLUGIN);
            callback.onSuccess();
        } else if (plugin.isPluginInstalled()) {
            int ret = plugin.loadPlugin();
            if (ret == 0) {
                MyLog.d(TAG, "%s plugin valid, version=%s", PLUGIN, plugin.getPluginVersion());
                callback.onSuccess();
            } else {
                MyLog.d(TAG, "%s plugin load failed, result=%d", PLUGIN, ret);
                callback.onFailed(ret);
            }
        } else {
            //下载插件
            plugin.checkInstallPlugin(context, new PluginCallback() {
                @Override
                public void onStart(Context context) {
                    MyLog.d(TAG, "%s plugin onStart", PLUGIN);
                }

                @Override
                public void onProgress(Context context, int progress) {
                    MyLog.d(TAG, "%s plugin onProgress, progress=%d", PLUGIN, progress);
                }

                @Override
                public void onComplete(Context context, boolean background, int ret) {
                    MyLog.d(TAG, "%s plugin onComplete, background=%b, result=%d", PLUGIN, background, ret);
                    // A successful install still needs loadPlugin, and only a load result of 0
                    // counts as success.
                    if (ret == 0) {
                        int loadRet = plugin.loadPlugin();
                        if (loadRet == 0) {
                            MyLog.d(TAG, "%s plugin onComplete load success", PLUGIN);
                            callback.onSuccess();
                        } else {
                            MyLog.e(TAG, "%s plugin onComplete load failed, result=%d", PLUGIN, loadRet);
                            callback.onFailed(loadRet);
                        }
                    } else {
                        MyLog.e(TAG, "%s plugin onComplete failed, result=%d", PLUGIN, ret);
                        callback.onFailed(ret);
                    }
                }

                @Override
                public void onCancel(Context context) {
                    MyLog.d(TAG, "%s plugin onCancel", PLUGIN);
                    // Cancellation reports the fixed failure code 1.
                    callback.onFailed(1);
                }
            });
        }
    }


    /**
     * Returns 0 if already initialised or if both reflective calls succeed. Any Throwable returns
     * -1, for example a missing class. sInit stays false then, so a later call tries again.
     */
    static int init(Context context) {
        if (sInit) {
            return 0;
        }

        try {
            if (sDebug) {
                Method mLog = Class.forName("com.qihoo.bugreport.UserConfiguration").getMethod("setLogVisibility", boolean.class);
                mLog.invoke(null, true);
            }
            Method m = Class.forName("com.qihoo.bugreport.CrashReport").getMethod("initCrashAnalyser", Context.class, String.class);
            m.invoke(null, context, "YOUR_CRASH_APP_KEY");
            sInit = true;
            return 0;
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Result of initProxy; onFailed gets the plugin's load or install result, or 1 on cancel.
     */
    interface Callback {
        void onSuccess();

        void onFailed(int ret);
    }

    /**
     * Wrapper over android.util.Log that drops every message unless sDebug is true; the varargs
     * forms call String.format only in that case.
     */
    static class MyLog {
        private MyLog() {
        }

        public static void d(String tag, String msg) {
            if (QHVCCrashReport.sDebug) {
                Log.d(tag, msg);
            }
        }

        public static void d(String tag, String msg, Object... args) {
            if (QHVCCrashReport.sDebug) {
                Log.d(tag, String.format(msg, args));
            }
        }

        public static void i(String tag, String msg) {
            if (QHVCCrashReport.sDebug) {
                Log.i(tag, msg);
            }
        }

        public static void i(String tag, String msg, Object... args) {
            if (QHVCCrashReport.sDebug) {
                Log.i(tag, String.format(msg, args));
            }
        }

        public static void e(String tag, String msg) {
            if (QHVCCrashReport.sDebug) {
                Log.e(tag, msg);
            }
        }

        public static void e(String tag, String msg, Object... args) {
            if (QHVCCrashReport.sDebug) {
                Log.e(tag, String.format(msg, args));
            }
        }

    }

    /**
     * Lazily created singleton for the crash-report plugin; its name and version match PLUGIN and
     * VERSION.
     */
    static class QHVCCrashReportPlugin extends ILiveCloudPlugin {
        private static QHVCCrashReportPlugin sInstance;

        QHVCCrashReportPlugin() {
            super("crashreport", "1.0.0.18052303", "1.0.0.18052303", 247388L);
        }

        /**
         * Synchronized so concurrent first calls share one instance.
         */
        public synchronized static QHVCCrashReportPlugin getInstance() {
            if (sInstance == null) {
                sInstance = new QHVCCrashReportPlugin();
            }

            return sInstance;
        }

    }
}
