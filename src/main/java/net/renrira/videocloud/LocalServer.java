/*
 * Wraps a native local caching service for video playback behind static methods. Each operation
 * first requires that initialize has succeeded. Most also validate their arguments, and many
 * require app authorization before calling the private native functions. initialize loads the
 * native libraries, prepares the cache directory and hands a parameter map to native code. It also
 * registers a network listener that turns precaching on or off for Wi-Fi versus other networks,
 * and destroy undoes this. Play-URL methods return the caller's URL whenever no local URL can be
 * obtained. Cache-persistence events from native code are relayed to the main thread through a
 * proxy.
 */
package net.renrira.videocloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.tools.LocalSoLoadManager;
import com.qihoo.livecloud.tools.ModuleVersion;
import com.qihoo.livecloud.tools.Version;
import com.qihoo.videocloud.godsees.GodSees;
import com.qihoo.videocloud.utils.NetLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.renrira.videocloud.localserver.SslHelper;

public class LocalServer {
    private static final String TAG = "LocalServer";
    private static final String TAG_NATIVE = "net_native";
    /**
     * Keys for the param map given to initialize, whose values are read by the native Initialize
     * call.
     */
    public static final String PARAM_ENABLE_DOWN_SSL_SO = "param_enable_down_ssl_so";
    /**
     * Filled in by initialize itself on non-x86 devices with the SSL plugin directory, overwriting
     * any value the caller put under this key.
     */
    private static final String PARAM_SSL_PATH = "param_ssl_path";
    public static final String PARAM_CACHE_SIZE = "param_cache_size";
    private static final String VERSION = "2.9.9.21083101";

    /**
     * Levels accepted by setLogLevel; any value outside 0..4 is ignored there.
     */
    public static final int LOG_NONE = 0;
    public static final int LOG_FATAL = 1;
    public static final int LOG_WARN = 2;
    public static final int LOG_INFO = 3;
    public static final int LOG_DEBUG = 4;

    public static final int E_NOT_VIDEO = -1; //非视频文件
    public static final int E_FILE_IO_FAILED = -2; //文件IO异常
    public static final int E_FILE_INVALID = -3; //文件无效
    public static final int E_ACCESS_DENIED = -4; //文件拒绝访问
    public static final int E_NO_SPACE = -5; //缓存空间不足

    /**
     * Set when the cache directory contains a "__DEBUG__" file. While set, play-URL calls return
     * the given URL, precache calls report true without doing anything, and getALLCacheFileInfo
     * and removeCacheFile return null and 0. destroy clears it.
     */
    private static boolean sTestClose = false;
    /**
     * Checked first by nearly every public method; it is written only inside the synchronized
     * initialize and destroy.
     */
    private static boolean sInit = false;
    private static Context sContext;
    private static int sLogLevel = LOG_NONE;
    private static boolean sEnablePrecacheInMobileNetwork;
    /**
     * Mirrors the last value sent to EnableNetwork so that repeated enableCache calls with the
     * same value skip the native call; destroy resets it to true so the next initialize starts
     * enabled.
     */
    private static boolean sEnableCahce = true; //默认开启
    /**
     * The one proxy currently registered with native code, replaced or cleared by
     * setCachePersistenceCallback and destroy.
     */
    private static CachePersistenceCallbackProxy sCachePersistenceCallback;

    /**
     * Filled in by native GetFileCachedSize; callers check totalSize > 0 before using it as a
     * divisor.
     */
    public static class CachedSize {
        public long totalSize;
        public long cachedSize;
    }

    public interface CachePersistenceCallback {
        void onStart(String rid);
        void onSuccess(String rid);
        void onFailed(String rid, int errCode, String errMsg);
        void onProgress(String rid, long cachedSize, long totalSize, double rate);
    }

    /**
     * Each method posts the event to the main looper, so the wrapped callback runs on the main
     * thread whatever thread calls the proxy. The handler is created only for a non-null callback,
     * so a proxy around null posts nothing.
     */
    private static class CachePersistenceCallbackProxy implements CachePersistenceCallback {
        private Handler mHandler;
        private CachePersistenceCallback mCachePersistenceCallback;

        public CachePersistenceCallbackProxy(CachePersistenceCallback callback) {
            mCachePersistenceCallback = callback;
            if (callback != null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
        }

        /**
         * Runnables already queued re-read mCachePersistenceCallback when they run, so after
         * destroy any pending events are dropped instead of reaching the old callback.
         */
        public void destroy() {
            mCachePersistenceCallback = null;
            mHandler = null;
        }

        @Override
        public void onStart(final String rid) {
            // Reading mHandler into a local makes the null check and the post use the same
            // reference even if destroy clears the field in between.
            Handler handler = mHandler;
            if (handler != null && mCachePersistenceCallback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again at run time because destroy may have run after this event
                        // was posted.
                        if (mCachePersistenceCallback != null) {
                            mCachePersistenceCallback.onStart(rid);
                        }
                    }
                });
            }
        }

        @Override
        public void onSuccess(final String rid) {
            Handler handler = mHandler;
            if (handler != null && mCachePersistenceCallback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCachePersistenceCallback != null) {
                            mCachePersistenceCallback.onSuccess(rid);
                        }
                    }
                });
            }
        }

        @Override
        public void onFailed(final String rid, final int errCode, final String errMsg) {
            Handler handler = mHandler;
            if (handler != null && mCachePersistenceCallback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCachePersistenceCallback != null) {
                            mCachePersistenceCallback.onFailed(rid, errCode, errMsg);
                        }
                    }
                });
            }
        }

        @Override
        public void onProgress(final String rid, final long cachedSize, final long totalSize, final double rate) {
            Handler handler = mHandler;
            if (handler != null && mCachePersistenceCallback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCachePersistenceCallback != null) {
                            mCachePersistenceCallback.onProgress(rid, cachedSize, totalSize, rate);
                        }
                    }
                });
            }
        }
    }

    /**
     * Native code calls onPrint once per log message; an instance is handed to SetLogLevel.
     */
    private interface LogPrintCallback {
        void onPrint(String msg);
    }

    /**
     * Elements of the array that getALLCacheFileInfo returns; removeCacheFile reads only rid from
     * each.
     */
    public static class FileCacheInfo {
        public String rid;
        public long fileSize;
        public String hash;
        public int level;
    }

    // 类加载时即加载native库
    static {
        // Binding the native libraries at class load makes the native methods usable before
        // initialize; the Context argument is not read by loadLibrary.
        loadLibrary(null);
    }

    /**
     * mLastNetworkType starts at -1, so the first report only records the type and applies the
     * precache rule. After that, a change of type also clears the native DNS cache and is reported
     * to GodSees, for example 1 then 0 calls ClearDNSCache, networkChange(0) and
     * checkCurrentNetwork. A repeat of the same type does nothing, and the field is not reset by
     * destroy.
     */
    private static NetworkStateMonitor.NetworkChangeListener mNetworkChangeListener = new NetworkStateMonitor.NetworkChangeListener() {
        private int mLastNetworkType = -1;
        @Override
        public void onNetworkChange(int networkType) {
            if (mLastNetworkType != networkType) {
                if (mLastNetworkType != -1) {
                    ClearDNSCache();
                    GodSees.networkChange(networkType);
                }
                checkCurrentNetwork();
                mLastNetworkType = networkType;
            }
        }
    };

    /**
     * Wi-Fi (type 1) always enables precaching; any other type follows
     * sEnablePrecacheInMobileNetwork. It reads sContext, so it belongs after initialize has set
     * it.
     */
    private static void checkCurrentNetwork() {
        // 1: wifi
        if (NetworkStateMonitor.getNetworkType(sContext) == 1) {
            EnablePrecache(1);
        } else {
            EnablePrecache(sEnablePrecacheInMobileNetwork ? 1 : 0);
        }
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * 全局初始化，必须最先被调用
     */
    public static synchronized boolean initialize(Context context, String cacheDir, String deviceId, String appInfo, Map<String, Object> param) {
        // Once initialized, further calls return true without looking at their arguments.
        if (sInit) {
            return true;
        }
        LocalServerPlugin plugin = LocalServerPlugin.getInstance();
        if (!plugin.isPluginValid()) {
            return false;
        }
        if (TextUtils.isEmpty(cacheDir) || TextUtils.isEmpty(deviceId)) {
            return false;
        }
        // The mkdirs result is not used; checking exists again afterwards catches both a failed
        // creation and a directory created by someone else meanwhile.
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
            if (!dir.exists()) {
                return false;
            }
        }

        if (!dir.canRead() || !dir.canWrite()) {
            return false;
        }

        // Only the application context is kept, so no Activity is held in this static field.
        sContext = context.getApplicationContext();
        loadLibrary(sContext);
        Version.check("2.0.3.0");
        ModuleVersion.setLocalServerVersion(getVersion());
        // A null map is replaced so the SSL path can still be added; a non-null map from the
        // caller is changed in place.
        if (param == null) {
            param = new HashMap<String, Object>();
        }
        if (!SslHelper.isX86()) {
            param.put(PARAM_SSL_PATH, SslHelper.getPluginDir(sContext));
        }

        // Any Throwable, including UnsatisfiedLinkError when the libraries did not load, makes
        // initialize return false with sInit still false.
        try {
            Initialize(cacheDir, deviceId, appInfo == null ? "" : appInfo, param);
            sInit = true;
        } catch (Throwable e) {
            sInit = false;
            return false;
        }
        // The debug marker is checked only after native initialization has succeeded.
        File debugFile = new File(cacheDir, "__DEBUG__");
        if (debugFile.exists()) {
            sTestClose = true;
        }
        // If registration fails, precaching is not switched on later network changes, but the call
        // below still applies the rule once for the current network.
        try {
            NetworkStateMonitor.getInstance().registerNetReceiver(sContext, mNetworkChangeListener);
        } catch (Throwable e) {
            // 注册失败时忽略
        }

        // Applies the precache rule right away rather than waiting for the first network report.
        checkCurrentNetwork();
        return true;
    }

    /**
     * 全局反初始化
     */
    public static synchronized void destroy() {
        if (sInit) {
            // Unregistering before Destroy stops the listener from calling ClearDNSCache or
            // EnablePrecache after native teardown. sEnablePrecacheInMobileNetwork and sLogLevel
            // are not reset here.
            NetworkStateMonitor.getInstance().unRegisterNetReceiver(sContext);
            Destroy();
            if (sCachePersistenceCallback != null) {
                sCachePersistenceCallback.destroy();
                sCachePersistenceCallback = null;
            }
            sEnableCahce = true;
            sTestClose = false;
            sContext = null;
            sInit = false;
        }
    }

    /**
     * 是否完成初始化
     * @return true已经调用initialize并成功
     */
    public static synchronized boolean isInitialized() {
        return sInit;
    }

    /**
     * 设置日志等级
     * @param level 日志等级
     */
    public static void setLogLevel(int level) {
        // Out-of-range levels are dropped silently. This method does not check sInit, so a missing
        // native library shows up as an UnsatisfiedLinkError, which is caught and printed.
        if (level >= LOG_NONE && level <= LOG_DEBUG) {
            sLogLevel = level;
            // Each call builds a new callback that forwards native log lines to NetLogger under
            // the "net_native" tag.
            LogPrintCallback callback = new LogPrintCallback() {
                @Override
                public void onPrint(String msg) {
                    NetLogger.i(TAG_NATIVE, msg);
                }
            };
            try {
                SetLogLevel(callback, level);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 播放VOD资源时调用。获取需要播放资源的本地化Url地址
     * @param rid UiH2FuOENbOfhDimk6GwcDJo_21_13S2T2M3Pp
     * @param oriUrl 视频下载地址
     * @return  当前播放信息
     */
    public static String getPlayUrl(String rid, String oriUrl) {
        // Every early return hands back oriUrl exactly as given (untrimmed), so the caller always
        // has something playable; only the native call receives the trimmed URL.
        if (!sInit) {
            return oriUrl;
        }
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(oriUrl)) {
            return oriUrl;
        }
        if (sTestClose) {
            return oriUrl;
        }
        if (!isAuthOk()) {
            return oriUrl;
        }

        return GetPlayUrl(rid, oriUrl.trim());
    }

    /**
     * 使用本地缓存。默认开启
     */
    public static void enableCache(boolean enable) {
        if (!sInit) {
            return;
        }
        // Native code is called only on an actual change; before initialization the flag itself is
        // left unchanged.
        if (sEnableCahce == enable) {
            return;
        }
        sEnableCahce = enable;
        EnableNetwork(enable ? 1 : 0);
    }

    /**
     * 当前是否开启本地缓存
     * @return true开启，false不开启
     */
    public static boolean isEnableCache() {
        if (!sInit) {
            return false;
        }
        return sEnableCahce;
    }

    /**
     * 设置在手机网络（非wifi网络）下是否预缓存
     * @param enable true开启预缓存，false不开启预缓存
     */
    public static void enablePrecacheInMobileNetwork(boolean enable) {
        if (!sInit) {
            return;
        }
        // The rule is applied at once, so the new setting takes effect on the current network
        // without waiting for a change.
        sEnablePrecacheInMobileNetwork = enable;
        checkCurrentNetwork();
    }

    /**
     * 在手机网络（非wifi网络）下是否预缓存
     * @return true开启预缓存，false不开启预缓存
     */
    public static boolean isEnablePrecacheInMobileNetwork() {
        if (!sInit) {
            return false;
        }
        return sEnablePrecacheInMobileNetwork;
    }

    /**
     * 预缓存
     * @param rid UiH2FuOENbOfhDimk6GwcDJo_21_13S2T2M3Pp
     * @param oriUrl 视频下载地址
     * @param level 优先级
     * @return true success false fail
     */
    public static boolean doPrecache(String rid, String oriUrl, int level) {
        if (!sInit) {
            return false;
        }
        // level must be positive; zero or negative priorities are rejected before any native call.
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(oriUrl) || level <= 0) {
            return false;
        }
        // In test mode precaching is skipped but reported as successful.
        if (sTestClose) {
            return true;
        }
        if (!isAuthOk()) {
            return false;
        }
        int res = DoPrecache(rid, oriUrl.trim(), level);
        // Native code returns 0 for success; any other value becomes false.
        return res == 0;
    }

    /**
     * 取消预缓存
     * @param rid UiH2FuOENbOfhDimk6GwcDJo_21_13S2T2M3Pp
     * @return true success false fail
     */
    public static boolean cancelPrecache(String rid) {
        if (!sInit) {
            return false;
        }
        // Cancelling needs no authorization check, only initialization and a non-empty rid.
        if (TextUtils.isEmpty(rid)) {
            return false;
        }
        int res = CancelPrecache(rid);
        return res == 0;
    }

    /**
     * 获取所有缓存文件信息
     *
     * @return null or succ
     */
    public static FileCacheInfo[] getALLCacheFileInfo() {
        // null covers not initialized, test mode and failed authorization alike, so callers cannot
        // tell these apart from the result.
        if (!sInit) {
            return null;
        }
        if (sTestClose) {
            return null;
        }
        if (!isAuthOk()) {
            return null;
        }

        return DoGetALLCacheFileInfo();
    }

    /**
     * 删除整个用户的缓存
     */
    public static void clearCache() {
        if (!sInit) {
            return;
        }
        ClearCache();
    }

    /**
     * 设置缓存大小
     * @param maxSize 大小
     * @return 是否成功
     */
    public static boolean setCacheSize(int maxSize) {
        if (!sInit) {
            return false;
        }
        // Zero and negative sizes are rejected and reported as false without reaching native code.
        if (maxSize > 0) {
            SetCacheSize(maxSize);
            return true;
        }
        return false;
    }

    /**
     * 删除特定缓存文件，按rid以":"拼接后传给native
     * @param files 参阅FileCacheInfo
     */
    public static int removeCacheFile(final FileCacheInfo[] files) {
        // Each guard failure returns 0; otherwise the native result is returned unchanged.
        if (!sInit) {
            return 0;
        }
        if (sTestClose) {
            return 0;
        }
        if (!isAuthOk()) {
            return 0;
        }

        if (files == null || files.length == 0) {
            return 0;
        }
        // Joins the rids with ":" and no trailing separator, e.g. rids "a", "b", "c" give "a:b:c".
        // A null rid is appended as the text "null".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < files.length; ++i) {
            buffer.append(files[i].rid);
            if (i != files.length - 1) {
                buffer.append(":");
            }
        }
        return DoRemoveCacheFile(buffer.toString());
    }

    /**
     * 开始续载
     * @param rid rid UiH2FuOENbOfhDimk6GwcDJo_21_13S2T2M3Pp
     * @param originUrl 视频下载地址
     * @param tmpDir 临时目录
     * @return true success false fail
     */
    public static boolean cachePersistence(String rid, String originUrl, String tmpDir) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(originUrl) || TextUtils.isEmpty(tmpDir)) {
            return false;
        }
        if (!isAuthOk()) {
            return false;
        }
        // The last argument is the native retry flag: 0 starts a persistence here, while
        // rebuildPersistence passes 1.
        int ret = CachePersistence(rid, originUrl.trim(), tmpDir, 0);
        return ret == 0;
    }

    /**
     * 重建缓存
     * @param rid rid UiH2FuOENbOfhDimk6GwcDJo_21_13S2T2M3Pp
     * @param originUrl 视频下载地址
     * @param tmpDir 临时目录
     * @return  true success false fail
     */
    public static boolean rebuildPersistence(String rid, String originUrl, String tmpDir) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(originUrl) || TextUtils.isEmpty(tmpDir)) {
            return false;
        }
        // Same native call as cachePersistence with retry set to 1; isAuthOk is not consulted
        // here.
        int ret = CachePersistence(rid, originUrl.trim(), tmpDir, 1);
        return ret == 0;
    }

    /**
     * 取消续载
     * @param rid rid UiH2FuOENbOfhDimk6GwcDJo_21_13S2T2M3Pp
     * @param removeTmp  true 则会删除缓存
     * @return  true success false fail
     */
    public static boolean cancelCachePersistence(String rid, boolean removeTmp) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(rid)) {
            return false;
        }
        // removeTmp is turned into the native 1/0 flag for deleting temporary files.
        int ret = CancelCachePersistence(rid, removeTmp ? 1 : 0);
        return ret == 0;
    }

    /**
     * 暂停续载
     * @param rid rid UiH2FuOENbOfhDimk6GwcDJo_21_13S2T2M3Pp
     * @return  true success false fail
     */
    public static boolean pauseCachePersistence(String rid) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(rid)) {
            return false;
        }
        // Pausing and resumeCachePersistence share one native call: 1 pauses and 0 resumes.
        int ret = PauseCachePersistence(rid, 1);
        return ret == 0;
    }

    /**
     * 恢复续载
     * @param rid rid
     * @return true success false fail
     */
    public static boolean resumeCachePersistence(String rid) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(rid)) {
            return false;
        }
        int ret = PauseCachePersistence(rid, 0);
        return ret == 0;
    }

    /**
     * 获取缓存进度
     * @param rid rid UiH2FuOENbOfhDimk6GwcDJo_21_13S2T2M3Pp
     * @param outSize 当前缓存大小对象，参阅CachedSize
     * @return true success false fail
     */
    public static boolean getCachePersistenceSize(String rid, CachedSize outSize) {
        // An empty origin URL makes the lookup go by rid alone.
        return getFileCachedSize(rid, "", outSize);
    }

    /**
     * 获取文件缓存大小
     * @param rid rid UiH2FuOENbOfhDimk6GwcDJo_21_13S2T2M3Pp
     * @param originUrl 视频下载地址
     * @param outSize 当前缓存大小对象，参阅CachedSize
     * @return true success false fail
     */
    public static boolean getFileCachedSize(String rid, String originUrl, CachedSize outSize) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(rid)) {
            return false;
        }
        // A null originUrl is passed to native code as null; any other value is trimmed first.
        int ret = GetFileCachedSize(rid, originUrl != null ? originUrl.trim() : null, outSize);
        return ret == 0;
    }

    /**
     * 通过当前文件进度，获取客户端进度(从0到denominator)
     * @param rid rid UiH2FuOENbOfhDimk6GwcDJo_21_13S2T2M3Pp
     * @param originUrl 视频下载地址
     * @param curFileProgress 文件当前进度
     * @param denominator 客户端把分子分成denominator份
     * @return -1 未初始化或失败，=0表示还未缓存，>0表示已缓存的客户端进度
     */
    public static int getFileAvailedSize(String rid, String originUrl, int curFileProgress, int denominator) {
        // Scales a client position into file bytes, asks native code how far data is available
        // from there, and scales back. Example: totalSize 1000, curFileProgress 30, denominator
        // 100 gives fileProgress 300; if native returns 450, the result is 450 * 100 / 1000 = 45.
        if (!sInit) {
            return -1;
        }
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(originUrl) || curFileProgress < 0 || denominator <= 0) {
            return -1;
        }
        CachedSize outSize = new CachedSize();
        // totalSize > 0 rules out division by zero in the scaling below, and the product is done
        // in long to avoid int overflow.
        if (getFileCachedSize(rid, originUrl, outSize) && outSize.totalSize > 0) {
            long fileProgress = outSize.totalSize * curFileProgress / denominator; //转成当前文件的进度
            long availed = GetFileAvailedSize(rid, originUrl, fileProgress);
            // A native result of 0 or less is reported as 0, meaning nothing usable is cached yet.
            if (availed > 0) {
                availed *= denominator; //转成客户端进度
                availed /= outSize.totalSize;
                return (int) availed;
            }
            return 0;
        }
        return -1;
    }

    /**
     * 当前缓存是否已经完成
     * @param rid rid UiH2FuOENbOfhDimk6GwcDJo_21_13S2T2M3Pp
     * @return 缓存完成, true完成
     */
    public static boolean isCacheFinished(String rid, String originUrl) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(rid)) {
            return false;
        }
        CachedSize outSize = new CachedSize();
        // Finished only when totalSize is positive and cachedSize equals it exactly, so an unknown
        // size of 0 never counts as complete.
        if (getFileCachedSize(rid, originUrl, outSize) && outSize.totalSize > 0 && outSize.cachedSize == outSize.totalSize) {
            return true;
        }
        return false;
    }

    /**
     * 判断文件是否缓存完成
     * @param rid rid
     * @return true for finished ,false for error or unfinish
     */
    public static boolean isCachePersistenceFinished(String rid) {
        // Delegates with an empty origin URL, so completion is looked up by rid alone.
        return isCacheFinished(rid, "");
    }

    /**
     * 设置回调
     * @param callback 参阅CachePersistenceCallback
     */
    public static void setCachePersistenceCallback(CachePersistenceCallback callback) {
        // Before initialization the callback is ignored and nothing is registered with native
        // code.
        if (!sInit) {
            return;
        }
        // A non-null callback replaces any existing proxy with a new one. A null callback destroys the
        // proxy, and native then receives null.
        if (callback != null) {
            // The old proxy is destroyed first so events already queued for it are dropped rather
            // than reaching the old callback.
            if (sCachePersistenceCallback != null) {
                sCachePersistenceCallback.destroy();
            }
            sCachePersistenceCallback = new CachePersistenceCallbackProxy(callback);
        } else if (sCachePersistenceCallback != null) {
            sCachePersistenceCallback.destroy();
            sCachePersistenceCallback = null;
        }
        // Native code always receives the current proxy, or null once the callback has been
        // removed.
        SetCachePersistenceCB(sCachePersistenceCallback);
    }

    /**
     * 带参数设置RID的预缓存请求
     * @param rid rid
     * @param szUrl 视频下载地址
     * @param level 优先级
     * @param protocol 协议
     * @return  true success false fail
     */
    public static boolean doPrecache(String rid, String szUrl, int level, String protocol, int reserve1, String reserve2) {
        // Same guards and test-mode behavior as the three-argument doPrecache; protocol and the
        // extra values are passed through unchecked and may be null.
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(szUrl) || level <= 0) {
            return false;
        }
        if (sTestClose) {
            return true;
        }
        if (!isAuthOk()) {
            return false;
        }
        int res = DoPrecacheEx(rid, szUrl.trim(), level, protocol, reserve1, reserve2);
        return res == 0;
    }

    /**
     * 获取播放地址，带参数
     * @param rid rid
     * @param szUrl 视频下载地址
     * @param protocol 协议
     * @return  当前播放信息
     */
    public static String getPlayUrl(String rid, String szUrl, String protocol, int reserve1, String reserve2) {
        // Same fallback rules as getPlayUrl(rid, oriUrl): every early return gives back szUrl
        // untrimmed.
        if (!sInit) {
            return szUrl;
        }
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(szUrl)) {
            return szUrl;
        }
        if (sTestClose) {
            return szUrl;
        }
        if (!isAuthOk()) {
            return szUrl;
        }
        return GetPlayUrlEx(rid, szUrl.trim(), protocol, reserve1, reserve2);
    }

    /**
     * 带参数设置RID的预缓存请求
     * @param rid rid
     * @param szUrl 视频下载地址
     * @param level 优先级
     * @param protocol 协议
     * @return  true success false fail
     */
    public static boolean doPrecache(String rid, String szUrl, int level, String protocol, int reserve1, String reserve2, int reserve3) {

        // Same guards as the six-argument overload, adding reserve3 for the native call.
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(szUrl) || level <= 0) {
            return false;
        }
        if (sTestClose) {
            return true;
        }
        if (!isAuthOk()) {
            return false;
        }
        int res = DoPrecacheEx2(rid, szUrl.trim(), level, protocol, reserve1, reserve2, reserve3);
        return res == 0;
    }

    /**
     * 获取播放地址，带参数
     * @param rid rid
     * @param szUrl 视频下载地址
     * @param protocol 协议
     * @return   当前播放信息
     */
    public static String getPlayUrl(String rid, String szUrl, String protocol, int reserve1, String reserve2, int reserve3) {
        // Same fallback rules as the other getPlayUrl overloads, passing reserve3 through to
        // native code.
        if (!sInit) {
            return szUrl;
        }
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(szUrl)) {
            return szUrl;
        }
        if (sTestClose) {
            return szUrl;
        }
        if (!isAuthOk()) {
            return szUrl;
        }
        return GetPlayUrlEx2(rid, szUrl.trim(), protocol, reserve1, reserve2, reserve3);
    }

    public static boolean isAuthOk() {
        // Only status 1 counts as authorized; every other status makes the guarded methods take
        // their fallback result.
        int status = QHVCAppAuth.getInstance().getAuthStatus();
        if (status != 1) {
            return false;
        }
        return true;
    }

    private static void loadLibrary(Context mContext) {
        // Tries LocalSoLoadManager first and falls back to System.loadLibrary, loading transcore
        // before localserver both times. A total failure is ignored here and surfaces later as
        // UnsatisfiedLinkError, which initialize catches.
        try {
            LocalSoLoadManager.loadLibrary("transcore");
            LocalSoLoadManager.loadLibrary("localserver");
        } catch (Throwable e) {
            try {
                System.loadLibrary("transcore");
                System.loadLibrary("localserver");
            } catch (Throwable e2) {
                // 加载失败时忽略
            }
        }
    }

    /**
     * Native entry points. Int results use 0 for success, as the wrappers above read them.
     */
    private static native void ClearDNSCache();

    private static native void Initialize(String path, String deviceId, String appInfo, Map<String, Object> param);

    private static native void Destroy();

    private static native void SetLogLevel(LogPrintCallback callback, int level);

    private static native void EnablePrecache(int enable);

    private static native void EnableNetwork(int enable);

    private static native String GetPlayUrl(String rid, String originUrl);

    private static native int DoPrecache(String rid, String oriUrl, int level);

    private static native int CancelPrecache(String rid);

    /**
     * retry is 0 for a fresh persistence and 1 for a rebuild.
     */
    private static native int CachePersistence(String rid, String originUrl, String tmpDir, int retry);

    private static native int CancelCachePersistence(String rid, int rmTmpFile);

    private static native int PauseCachePersistence(String rid, int pause);

    private static native int GetFileCachedSize(String rid, String originUrl, CachedSize outSize);

    /**
     * Returns a byte count that getFileAvailedSize scales back into client units.
     */
    private static native long GetFileAvailedSize(String rid, String originUrl, long curFileProgress);

    private static native void SetCachePersistenceCB(CachePersistenceCallback callback);

    private static native FileCacheInfo[] DoGetALLCacheFileInfo();

    private static native void ClearCache();

    private static native void SetCacheSize(int maxSize);

    private static native int DoRemoveCacheFile(String rid);

    /**
     * Public and without a Java wrapper, so it can be called without the sInit check.
     */
    public static native void setSocks5HeaderCallBack();

    private static native int DoPrecacheEx(String rid, String oriUrl, int level, String szProtocol, int reserve1, String reserve2);

    private static native int DoPrecacheEx2(String rid, String oriUrl, int level, String szProtocol, int reserve1, String reserve2, int reserve3);

    private static native String GetPlayUrlEx(String rid, String originUrl, String szProtocol, int reserve1, String reserve2);

    private static native String GetPlayUrlEx2(String rid, String originUrl, String szProtocol, int reserve1, String reserve2, int reserve3);
}
