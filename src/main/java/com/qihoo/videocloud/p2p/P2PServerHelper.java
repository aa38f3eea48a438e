/*
 * Wraps a class named com.qihoo.videocloud.p2p.P2PServer that this code reaches only through
 * reflection, so when that class cannot be loaded every wrapper returns a fallback instead of
 * failing. The constructor looks up that class's static methods once and copies its public
 * error-code and log-level constants into this class's static fields. Each instance method then
 * checks its cached Method for null, invokes it with a null receiver, and turns any exception into
 * a log line plus a fallback value. Task info and cancel callbacks cross over by copying fields by
 * name and by a dynamic proxy. Call isValid after construction to learn whether the core methods
 * were found.
 */
package com.qihoo.videocloud.p2p;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.livecloud.utils.FileUtils;
import com.qihoo.videocloud.utils.NetLogger;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * This is P2P service helper for load p2p class.
 */

public class P2PServerHelper {
    private final static String TAG = "P2PServerHelper";

    /**
     * Log levels stay -1 until initMethod finds a public static int field of the same name on
     * P2PServer and copies its value here.
     */
    public static int LOG_LEVEL_TRACE = -1;
    public static int LOG_LEVEL_DEBUG = -1;
    public static int LOG_LEVEL_INFO = -1;
    public static int LOG_LEVEL_WARN = -1;
    public static int LOG_LEVEL_ERROR = -1;
    public static int LOG_LEVEL_NONE = -1;

    /**
     * Codes without an initializer start at Java's default of 0; initMethod overwrites each one
     * whose matching field exists. Being static, they are refreshed by every helper constructed.
     */
    public static int ERROR_OK;
    public static int ERROR_UNKNOW = -1;
    public static int ERROR_EXCEPTION;

    public static int ERROR_COMMON_INVLID_PARAM;
    public static int ERROR_COMMON_NO_URL_FIND;
    public static int ERROR_COMMON_NO_INIT;
    public static int ERROR_COMMON_ACCESS_DENIED;

    // service
    public static int ERROR_INVLID_PARAM;
    public static int ERROR_DISK_NOT_ENOUGH;
    public static int ERROR_FILE_IO_FAILED;

    public static int ERROR_CREATE_TASK_FAILED;
    public static int ERROR_NO_TASK_BY_HASH;
    public static int ERROR_ACCESS_DENIED;
    public static int ERROR_NO_INIT;
    public static int ERROR_BIND_LOCAL_HTTP_PORT_FAIL;
    // auth
    static int ERROR_AUTH_DOING;
    static int ERROR_AUTH_FAIL;

    /**
     * Shared by all instances; an empty value makes getP2PCacheDir fall back to external storage.
     */
    private static String mP2PCacheDir = "";

    /**
     * Each handle stays null when its lookup failed, and the wrappers below then skip the call and
     * return their fallback.
     */
    private Method mInitialize;
    private Method mDestroy;
    private Method mCreateTask;
    private Method mCancelTask;
    private Method mGetTaskInfo;
    private Method mSetVideoDuration;
    private Method mSetVideoRate;
    private Method mGetKey;
    private Method mSetLogLevel;
    private Method mGetContinuousCacheSizeFromPos;
    private Method mGetOriginUrl;

    /**
     * Together these convert between play time and byte offsets in getCacheDuration: the duration
     * comes from setVideoDuration, the size is filled lazily from task info.
     */
    private int mVideoDuration = 0;   // millisecond
    private long mVideoFileSize = 0;  // byte

    public P2PServerHelper() {
        // All reflection lookups happen here once, so a helper built while P2PServer is absent
        // stays invalid for its whole life.
        initMethod();
    }

    public int initialize(Context context, String appid, String ver, String channel, Map<String, Object> options) {
        // Stays -1 when the method was not found or the call threw.
        int ret = -1;
        if (mInitialize != null){
            try {
                // The cast unboxes the Integer returned by invoke.
                ret = (int)mInitialize.invoke(null, context, appid, ver, channel, options);
            } catch (Exception e) {
                e.printStackTrace();
                NetLogger.i(TAG, "initialize error " + e.getMessage());
            }
        }
        return ret;
    }

    /**
     * Static, so it resolves the class and method on every call instead of using the handles
     * cached by an instance; -1 means the lookup or call failed.
     */
    public static int clearCache() {
        int ret = -1;
        try {
            Class clz = Class.forName("com.qihoo.videocloud.p2p.P2PServer");
            Method methodClearCache = clz.getMethod("clearCache");
            if (methodClearCache != null) {
                ret = (int) methodClearCache.invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            NetLogger.i(TAG, "clearCache error " + e.getMessage());
        }
        return ret;
    }

    /**
     * Failures are only logged; the caller gets no indication.
     */
    public static void setCacheSize(int sizeMB) {
        try {
            Class clz = Class.forName("com.qihoo.videocloud.p2p.P2PServer");
            Method methodSetCacheSize = clz.getMethod("setCacheSize", int.class);
            if (methodSetCacheSize != null) {
                methodSetCacheSize.invoke(null, sizeMB);
            }
        } catch (Exception e) {
            e.printStackTrace();
            NetLogger.i(TAG, "setCacheSize error " + e.getMessage());
        }
    }

    public static void setP2PCacheDir(String dir) {
        mP2PCacheDir = dir;
    }

    /**
     * With a custom root, e.g. "/data/x", the result is "/data/x/P2PCache" with no trailing
     * separator; the default path below ends with one. The directory is created on each call.
     */
    public static String getP2PCacheDir() {
        if (!TextUtils.isEmpty(mP2PCacheDir)) {
            File cacheDir = new File(mP2PCacheDir, "P2PCache");
            String dirPath = cacheDir.getAbsolutePath();
            FileUtils.createDir(dirPath);
            return dirPath;
        } else {
            // Used only when setP2PCacheDir was never called or was given an empty string.
            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LiveCloud" + File.separator + "P2PCache" + File.separator;
            FileUtils.createDir(dirPath);
            return dirPath;
        }
    }

    private void initMethod() {
        try {
            // The lookups run in order inside one try, so a failure on any required method leaves
            // it and every later handle null and skips the constant copy loop.
            Class clz = Class.forName("com.qihoo.videocloud.p2p.P2PServer");
            mInitialize = clz.getMethod("initialize", Context.class, String.class, String.class, String.class, Map.class);
            mDestroy = clz.getMethod("destroy");
            mCreateTask = clz.getMethod("createTask", String.class, int.class, boolean.class);
            // The callback and TaskInfo parameter types are resolved by their top-level names in
            // the p2p package, not as the nested types of this class.
            mCancelTask = clz.getMethod("cancelTask", String.class, Class.forName("com.qihoo.videocloud.p2p.CancelTaskCallback"));
            mSetVideoDuration = clz.getMethod("setVideoDuration", String.class, int.class);
            mSetVideoRate = clz.getMethod("setVideoRate", String.class, int.class);
            mGetTaskInfo = clz.getMethod("getTaskInfo", String.class, Class.forName("com.qihoo.videocloud.p2p.TaskInfo"));
            // setLogLevel and getKey have their own try blocks, so their absence nulls only their
            // own handle and lookup continues.
            try {
                mSetLogLevel = clz.getMethod("setLogLevel", int.class);
            } catch (Throwable e) {
                mSetLogLevel = null;
            }
            mGetContinuousCacheSizeFromPos = clz.getMethod("getContinuousCacheSizeFromPos", new Class[]{String.class, long.class});
            mGetOriginUrl = clz.getMethod("getOriginUrl", String.class);

            try {
                mGetKey = clz.getMethod("getKey");
            } catch (Throwable e) {
                mGetKey = null;
            }

            // error codes and log levels
            for (Field field : clz.getFields()){
                if ("ERROR_OK".compareTo(field.getName()) == 0) {
                    ERROR_OK = field.getInt(null);
                } else if ("ERROR_UNKNOW".compareTo(field.getName()) == 0) {
                    ERROR_UNKNOW = field.getInt(null);
                } else if ("ERROR_EXCEPTION".compareTo(field.getName()) == 0) {
                    ERROR_EXCEPTION = field.getInt(null);
                } else if ("ERROR_COMMON_INVLID_PARAM".compareTo(field.getName()) == 0) {
                    ERROR_COMMON_INVLID_PARAM = field.getInt(null);
                } else if ("ERROR_COMMON_NO_URL_FIND".compareTo(field.getName()) == 0) {
                    ERROR_COMMON_NO_URL_FIND = field.getInt(null);
                } else if ("ERROR_COMMON_NO_INIT".compareTo(field.getName()) == 0) {
                    ERROR_COMMON_NO_INIT = field.getInt(null);
                } else if ("ERROR_COMMON_ACCESS_DENIED".compareTo(field.getName()) == 0) {
                    ERROR_COMMON_ACCESS_DENIED = field.getInt(null);
                } else if ("ERROR_INVLID_PARAM".compareTo(field.getName()) == 0) {
                    ERROR_INVLID_PARAM = field.getInt(null);
                } else if ("ERROR_DISK_NOT_ENOUGH".compareTo(field.getName()) == 0) {
                    ERROR_DISK_NOT_ENOUGH = field.getInt(null);
                } else if ("ERROR_FILE_IO_FAILED".compareTo(field.getName()) == 0) {
                    ERROR_FILE_IO_FAILED = field.getInt(null);
                } else if ("ERROR_CREATE_TASK_FAILED".compareTo(field.getName()) == 0) {
                    ERROR_CREATE_TASK_FAILED = field.getInt(null);
                } else if ("ERROR_NO_TASK_BY_HASH".compareTo(field.getName()) == 0) {
                    ERROR_NO_TASK_BY_HASH = field.getInt(null);
                } else if ("ERROR_ACCESS_DENIED".compareTo(field.getName()) == 0) {
                    ERROR_ACCESS_DENIED = field.getInt(null);
                } else if ("ERROR_NO_INIT".compareTo(field.getName()) == 0) {
                    ERROR_NO_INIT = field.getInt(null);
                } else if ("ERROR_BIND_LOCAL_HTTP_PORT_FAIL".compareTo(field.getName()) == 0) {
                    ERROR_BIND_LOCAL_HTTP_PORT_FAIL = field.getInt(null);
                } else if ("ERROR_AUTH_DOING".compareTo(field.getName()) == 0) {
                    ERROR_AUTH_DOING = field.getInt(null);
                } else if ("ERROR_AUTH_FAIL".compareTo(field.getName()) == 0) {
                    ERROR_AUTH_FAIL = field.getInt(null);
                } else if ("LOG_LEVEL_TRACE".compareTo(field.getName()) == 0) {
                    LOG_LEVEL_TRACE = field.getInt(null);
                } else if ("LOG_LEVEL_DEBUG".compareTo(field.getName()) == 0) {
                    LOG_LEVEL_DEBUG = field.getInt(null);
                } else if ("LOG_LEVEL_INFO".compareTo(field.getName()) == 0) {
                    LOG_LEVEL_INFO = field.getInt(null);
                } else if ("LOG_LEVEL_WARN".compareTo(field.getName()) == 0) {
                    LOG_LEVEL_WARN = field.getInt(null);
                } else if ("LOG_LEVEL_ERROR".compareTo(field.getName()) == 0) {
                    LOG_LEVEL_ERROR = field.getInt(null);
                } else if ("LOG_LEVEL_NONE".compareTo(field.getName()) == 0) {
                    LOG_LEVEL_NONE = field.getInt(null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            NetLogger.i(TAG, "initMethod error " + e.getMessage());
        }
    }

    public void destroy() {
        if (mDestroy != null) {
            try {
                mDestroy.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
                NetLogger.i(TAG, "destroy error " + e.getMessage());
            }
        }
    }

    /**
     * Returns the address produced by P2PServer, or the input url whenever the method is missing,
     * throws, or yields an empty string.
     */
    public String createTask(String url, int port, boolean needTaskEncode) {
        String origin_url = url;
        if (mCreateTask != null) {
            try {
                // Reassigning url and falling back to origin_url covers both an exception and a
                // null or empty result.
                url = (String)mCreateTask.invoke(null, url, port, needTaskEncode);
            } catch (Throwable e) {
                NetLogger.i(TAG, "createTask error " + e.getMessage());
                url = origin_url;
            }
        }
        if (TextUtils.isEmpty(url)) {
            url = origin_url;
        }
        return url;
    }

    /**
     * The callback runs with the server's error code, with -1 if the invocation throws, and never
     * when the cancel method was not found.
     */
    public void cancelTask(String url, final CancelTaskCallback callback) {
        if (mCancelTask != null) {
            try {
                // P2PServer expects its own callback type, so a dynamic proxy implementing that
                // interface is passed and forwards onCallback to the caller's callback.
                mCancelTask.invoke(null, url, Proxy.newProxyInstance(P2PServerHelper.class.getClassLoader(), new Class[]{P2PServerHelper.class.getClassLoader().loadClass("com.qihoo.videocloud.p2p.CancelTaskCallback")}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Only onCallback is forwarded; every other method invoked on the proxy
                        // returns null.
                        if (method.getName().equals("onCallback")) {
                            if (callback != null) {
                                // The first argument is unboxed as the error code.
                                callback.onCallback((int)args[0]);
                            }
                        }
                        return null;
                    }
                }));
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onCallback(-1);
                }
                NetLogger.i(TAG, "cancelTask error " + e.getMessage());
            }
        }
    }

    /**
     * Fills the caller's TaskInfo only when P2PServer reports ERROR_OK; otherwise the object is
     * left unchanged and the returned code explains why (-1 when the method is missing or the call
     * throws).
     */
    public int getTaskInfo(String url, TaskInfo taskInfo) {
        int ret = -1;
        if (mGetTaskInfo != null) {
            try {
                // A fresh instance of the server-side TaskInfo class is filled by the call, then
                // read field by field.
                Class taskInfoClz = P2PServerHelper.class.getClassLoader().loadClass("com.qihoo.videocloud.p2p.TaskInfo");
                Object obj = taskInfoClz.newInstance();
                ret = (int)mGetTaskInfo.invoke(null, url, obj);
                if (ret == ERROR_OK) {
                    // Copies by field name, so a field the server class lacks keeps its previous
                    // value in the caller's object.
                    for (Field field : taskInfoClz.getFields()){
                        if ("downSpeed".compareTo(field.getName()) == 0) {
                            taskInfo.downSpeed = field.getLong(obj);
                        } else if ("p2pDownSpeed".compareTo(field.getName()) == 0) {
                            taskInfo.p2pDownSpeed = field.getLong(obj);
                        } else if ("cdnDownSpeed".compareTo(field.getName()) == 0) {
                            taskInfo.cdnDownSpeed = field.getLong(obj);
                        } else if ("p2pDownSize".compareTo(field.getName()) == 0) {
                            taskInfo.p2pDownSize = field.getLong(obj);
                        } else if ("cdnDownSize".compareTo(field.getName()) == 0) {
                            taskInfo.cdnDownSize = field.getLong(obj);
                        } else if ("cachedSize".compareTo(field.getName()) == 0) {
                            taskInfo.cachedSize = field.getLong(obj);
                        }else if ("totalSize".compareTo(field.getName()) == 0) {
                            taskInfo.totalSize = field.getLong(obj);
                        } else if ("cacheFinish".compareTo(field.getName()) == 0) {
                            taskInfo.cacheFinish = field.getBoolean(obj);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                NetLogger.i(TAG, "getTaskInfo error " + e.getMessage());
            }
        }
        return ret;
    }

    /**
     * The duration is kept in milliseconds for getCacheDuration but passed to P2PServer in whole
     * seconds, truncated: 90500 becomes 90.
     */
    public int setVideoDuration(String url, int duration /* millisecond */) {
        mVideoDuration = duration;
        if (mSetVideoDuration != null) {
            try {
                // Returns the server's code; -1 below means the method was missing or threw.
                return (int)mSetVideoDuration.invoke(null, url, duration/1000);
            } catch (Exception e) {
                e.printStackTrace();
                NetLogger.i(TAG, "setVideoDuration error " + e.getMessage());
            }
        }
        return -1;
    }

    /**
     * Passes rate through unchanged and returns -1 when the method is missing or throws.
     */
    public int setVideoRate(String url, int rate) {
        if (mSetVideoRate != null) {
            try {
                return (int)mSetVideoRate.invoke(null, url, rate);
            } catch (Exception e) {
                e.printStackTrace();
                NetLogger.i(TAG, "setVideoDuration error " + e.getMessage());
            }
        }
        return -1;
    }

    /**
     * Estimates how many milliseconds of contiguous cached data follow play position pos, assuming
     * bytes map linearly to time; returns 0 when the estimate cannot be made.
     */
    public int getCacheDuration(String url, int pos /*  millisecond */) {
        // The file size is fetched once per helper and kept after the first task info with a
        // positive total size.
        if (mVideoFileSize == 0) {
            TaskInfo info = new P2PServerHelper.TaskInfo();
            int ret = getTaskInfo(url, info);
            if (ret == P2PServerHelper.ERROR_OK && info.totalSize > 0) {
                mVideoFileSize = info.totalSize;
            }
        }
        if (mVideoFileSize > 0 && mVideoDuration > 0) {
            // Maps time to a byte offset: pos 30000 with duration 60000 and size 10000000 gives
            // offset 5000000.
            long ms_p = (long)(((double)pos/(double)mVideoDuration) * ((double)mVideoFileSize));
            long sz = 0;
            try {
                if (mGetContinuousCacheSizeFromPos != null) {
                    sz = (long)mGetContinuousCacheSizeFromPos.invoke(null, url, ms_p);
                }
            } catch (Exception e) {
                e.printStackTrace();
                NetLogger.i(TAG, "mGetContinuousCacheSizeFromPos error" + e.getMessage());
            }
            if (sz > 0) {
                // Maps cached bytes back to time: 2000000 bytes with duration 60000 and size
                // 10000000 gives 12000 ms.
                return (int)((sz * (double)mVideoDuration)/(double)mVideoFileSize);
            }
        }
        return 0;
    }

    /**
     * True only if every core lookup succeeded; setLogLevel and getKey are left out because
     * initMethod allows them to be absent.
     */
    public boolean isValid() {

        if (mInitialize != null &&
                mDestroy != null &&
                mCreateTask != null &&
                mCancelTask != null &&
                mGetTaskInfo != null &&
                mSetVideoDuration != null &&
                mSetVideoRate != null &&
                mGetContinuousCacheSizeFromPos != null &&
                mGetOriginUrl != null) {
            return true;
        }

        return false;
    }

    public void setLogLevel(int level) {
        if (mSetLogLevel != null) {
            try {
                mSetLogLevel.invoke(null, level);
            } catch (Exception e) {
                e.printStackTrace();
                NetLogger.i(TAG, "setLogLevel error " + e.getMessage());
            }
        }
    }

    /**
     * Returns an empty string when the method is missing or the call throws.
     */
    public String getKey() {
        if (mGetKey != null) {
            try {
                return (String) mGetKey.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
                NetLogger.i(TAG, "getKey error " + e.getMessage());
            }
        }
        return "";
    }

    public String getOriginUrl(String url) {
        String res = "";
        if (mGetOriginUrl != null) {
            try{
                // Returns the server's result directly, which may differ from the empty default;
                // the default is used only when the method is missing or throws.
                res = (String)mGetOriginUrl.invoke(null, url);
                return res;
            } catch (Exception e) {
                e.printStackTrace();
                NetLogger.i(TAG, "getOriginUrl error " + e.getMessage());
            }
        }
        return res;
    }

    /**
     * Caller-side copy of the server's task info, filled by name in getTaskInfo; sizes and speeds
     * are copied as longs without conversion.
     */
    public static class TaskInfo {
        public long downSpeed;
        public long p2pDownSpeed;
        public long cdnDownSpeed;
        public long p2pDownSize;
        public long cdnDownSize;
        public long cachedSize;
        public long totalSize;
        public boolean cacheFinish;

        @Override
        public String toString() {
            return "TaskInfo{" +
                    "downSpeed=" + downSpeed +
                    ", p2pDownSpeed=" + p2pDownSpeed +
                    ", cdnDownSpeed=" + cdnDownSpeed +
                    ", p2pDownSize=" + p2pDownSize +
                    ", cdnDownSize=" + cdnDownSize +
                    ", cachedSize=" + cachedSize +
                    ", totalSize=" + totalSize +
                    ", cacheFinish=" + cacheFinish +
                    '}';
        }
    }

    /**
     * Receives the error code of a cancelTask call, delivered through the proxy built there.
     */
    public interface CancelTaskCallback {
        void onCallback(int error);
    }
}
