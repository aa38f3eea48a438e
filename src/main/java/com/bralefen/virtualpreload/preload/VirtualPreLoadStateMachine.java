/*
 * Runs background preloading of virtual-image resource packs on its own HandlerThread, through a
 * singleton that owns a PLoadHandler message loop and a PreResourceLoadZipMachine download queue.
 * pollCloudReady waits for the cloud and preference switches, then queues START_RUNNING and
 * PRELOAD_AFTER_INSINITIALIZE_CMD. After that the handler waits for two events, the poll timer
 * (TIME_UP_CMD) and the end of the zip queue (ALL_ZIP_LOAD_OVER_CMD), and only when both have
 * happened does it re-arm the timer or call the version endpoint. The version reply decides
 * whether to download a new manifest or reuse the one stored under "save_preload". A manifest is
 * published through VirtualResourceLoader, then stored and submitted to the zip machine, with
 * failure counters on VirtualGlobal shared between the zip callback and the handler.
 */
package com.bralefen.virtualpreload.preload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.utils.LivingLog;
import com.bralefen.virtualimage.info.VirtualCommonBean;
import com.bralefen.virtualimage.manager.VirtualCommonManager;
import com.bralefen.virtualimage.manager.VirtualConfig;
import com.bralefen.virtualimage.manager.VirtualGoodsListManager;
import com.bralefen.virtualimage.manager.VirtualSyncImageManager;
import com.bralefen.virtuallive.manager.VirtualLiveBackgroundManager;
import com.bralefen.virtuallive.manager.VirtualLiveRoleManager;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.bralefen.virtualpreload.VirtualPreloadActivation;
import com.bralefen.virtualpreload.VirtualPrewarmPolicy;
import com.bralefen.virtualpreload.VirtualResourceLoader;
import com.bralefen.virtualpreload.preloadbean.VirtualPreLoadBean;
import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide preload controller; the static helpers read and write the stored manifest and
 * versions, while instance methods forward commands to the handler thread or the zip machine.
 */
public class VirtualPreLoadStateMachine {


    /**
     * Set true the first time pollCloudReady passes both switches, so START_RUNNING is sent at
     * most once per instance; volatile because callers may sit on different threads.
     */
    public volatile boolean started = false;
    private String tag;
    private HandlerThread handlerThread;
    private PLoadHandler handler;
    /**
     * The same zip machine instance is handed to PLoadHandler, so both sides submit to and pause
     * one shared queue.
     */
    private PreResourceLoadZipMachine zipMachine;
    /**
     * Counts pollCloudReady attempts; it is separate from PLoadHandler's own retryCount, and once
     * it passes 6 every further poll returns at once.
     */
    public int retryCount = 0;

    /**
     * Lazily created by getInstance under the class lock.
     */
    private static VirtualPreLoadStateMachine instance;


    /**
     * HandlerThread.getLooper blocks until the started thread has prepared its looper, so start
     * must come before getLooper.
     */
    public VirtualPreLoadStateMachine(String name) {
        handlerThread = new HandlerThread(name);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        // The callback reaches handler, which init assigns only after this object is built; it is
        // safe only because progress is reported later, once beans have been submitted.
        zipMachine = new PreResourceLoadZipMachine("virtualpreloadzip", new PreResourceLoadZipMachine.ZipLoadOverCallBack() {
            @Override
            public void onProgress(int progress) {
                // PROGRESS_DONE means the whole submitted queue has finished, whether or not some
                // units failed.
                if (progress == PreResourceLoadZipMachine.PROGRESS_DONE) {
                    VirtualGlobal.setRunning(true);

                    // Units that failed this round are recorded as the pending count for other
                    // parts of the app to read.
                    VirtualGlobal.setPendingCount(VirtualGlobal.failCount.get());

                    VirtualSyncImageManager.getInstance().onPreloadZipLoaded();
                    // Passes false to zipMachine.setPaused, undoing the pause that loadUnitNow
                    // sets after a single urgent unit.
                    setZipAllowNoWiFi(false);
                    // The failure result is captured now, so the posted update uses the count as
                    // it was when the queue finished.
                    final boolean failed = VirtualGlobal.failCount.get() > 0;
                    // localLoadState is owned by the handler thread, so the change is posted there
                    // rather than made on the callback's thread.
                    handler.post(() -> {
                        // A failure resets the state to 0 so the next loadSavedPreload submits
                        // again; a clean round raises it, and loadSavedPreload skips submission
                        // while it is 1 or more. Example: one failed unit leaves 0 and the next
                        // poll resubmits, while a clean round leaves 1 and the next poll with the
                        // same version does not.
                        if (failed) {
                            handler.localLoadState = 0;
                        } else {
                            handler.localLoadState += 1;
                        }
                    });
                    if (VirtualGlobal.isLogEnabled()) {
                        new StringBuilder()
                                .append("$$$$$$---所有资源包下载完成-----callback-----上一次zip队列加载完成---isNeedLocalToLoadZip==")
                                .append(handler.localLoadState)
                                .append("LoadOver==").append(VirtualGlobal.isRunning()).append("    UnLoadCounts==")
                                .append(VirtualGlobal.getPendingCount());
                    }

                    // Any queued completion message is dropped first, so several completions
                    // arriving close together collapse into one.
                    handler.removeMessages(PLoadHandler.ALL_ZIP_LOAD_OVER_CMD);
                    Message msg = new Message();
                    msg.what = PLoadHandler.ALL_ZIP_LOAD_OVER_CMD;
                    handler.sendMessage(msg);
                } else if (progress == PreResourceLoadZipMachine.PROGRESS_ALMOST_DONE) {
                    VirtualGlobal.setReady(true);
                    VirtualGlobal.isLogEnabled();
                }
            }
        });

        init(name,looper,zipMachine);
        started = false;
    }

    /**
     * The first call creates the worker thread named "virtualpreload"; later calls reuse it.
     */
    public static synchronized VirtualPreLoadStateMachine getInstance() {
        if (instance == null){
            instance = new VirtualPreLoadStateMachine("virtualpreload");
        }
        return instance;
    }

    /**
     * Returns the raw manifest JSON last saved by saveAndPreload, or whatever clearSavedPreload
     * wrote over it.
     */
    public static String getSavedPreload() {

        return PreferenceManagerLite.getStringPref("save_preload");
    }

    /**
     * The handler is bound to the worker thread's looper, so handleMessage and every runnable
     * posted to it run on that one thread.
     */
    private void init(String name, Looper prioriLooper,PreResourceLoadZipMachine zipMachine) {
        this.tag = name;
        handler = new PLoadHandler(prioriLooper, zipMachine);
    }

    /**
     * An empty argument or empty stored value counts as a mismatch, so a device with no stored
     * goods version always refreshes the goods list.
     */
    public static boolean isGoodsVersionSame(String version) {
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(PreferenceManagerLite.getStringPref("goodsversion"))) {
            return false;
        }
        return TextUtils.equals(PreferenceManagerLite.getStringPref("goodsversion"), version);
    }

    /**
     * Because an empty stored value counts as a mismatch, clearSavedPreload's empty version forces
     * the next version check to fetch a fresh manifest.
     */
    public static boolean isPreloadVersionSame(String version) {
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(PreferenceManagerLite.getStringPref("preloadversion"))) {
            return false;
        }
        if (VirtualGlobal.isLogEnabled()) {
            new StringBuilder().append("@@@@@@------当前preLoadVersion===")
                    .append(PreferenceManagerLite.getStringPref("preloadversion"))
                    .append("   对比-----preLoadVersion===").append(version);
        }
        return TextUtils.equals(PreferenceManagerLite.getStringPref("preloadversion"), version);
    }

    /**
     * Invalid JSON or a manifest whose common or preload part fails to parse is only logged (class
     * name only) and schedules no retry. Storing the manifest and its version happens in the
     * callback given to publishManifestWithCallback, not directly here.
     */
    private static void parseManifest(final String manifest, final String preloadVersion) {
        try {
            JSONObject jsonObject = new JSONObject(manifest);
            VirtualCommonBean commonBean = VirtualCommonBean.parseCommon(jsonObject.optString("common"));
            VirtualPreLoadBean preLoadBean = VirtualPreLoadBean.analysis(jsonObject);
            if (preLoadBean == null || commonBean == null) {
                throw new IllegalArgumentException("Invalid manifest");
            }
            VirtualResourceLoader.publishManifestWithCallback(preLoadBean, commonBean, () ->
                    saveAndPreload(manifest, preloadVersion, preLoadBean));
        } catch (Exception e) {
            LivingLog.error("VirtualPreLoadStateMachine","资源清单发布失败: " + e.getClass().getSimpleName());
        }
    }

    public static void setGoodsVersion(String goodsversion) {
        PreferenceManagerLite.putStringPref("goodsversion", goodsversion);
    }

    public static void setPreloadVersion(String preloadVersion) {
        PreferenceManagerLite.putStringPref("preloadversion", preloadVersion);
    }

    /**
     * An empty manifest clears the cache through a deferred task; a non-empty one is parsed with a
     * null version, so the stored preload version is left unchanged.
     */
    public static void setManifest(String m) {
        if (TextUtils.isEmpty(m)) {
            // The current manifest is captured now so the deferred task clears only if nothing
            // newer was saved in the meantime.
            final String savedPreload = getSavedPreload();
            VirtualResourceLoader.runOrDefer("clear-preload-cache", () -> clearSavedPreload(savedPreload, m));
        } else {
            parseManifest(m, null);
        }
    }

    /**
     * Order matters: the manifest is stored first, then the version (only when one was given),
     * then the goods list is reloaded, and only then is submission posted to the handler thread.
     */
    private static void saveAndPreload(final String manifest, final String preloadVersion, final VirtualPreLoadBean preLoadBean) {
        PreferenceManagerLite.putStringPref("save_preload", manifest);
        if (preloadVersion != null) {
            setPreloadVersion(preloadVersion);
        }
        VirtualGoodsListManager.getInstance().reload();
        // 在状态机线程上触发预加载
        VirtualPreLoadStateMachine machine = getInstance();
        machine.handler.post(() -> startPreload(machine,preLoadBean));
    }

    /**
     * Resetting localLoadState lets this manifest be submitted even if the previous round finished
     * cleanly; startPreloadTask still drops it unless activation is held and the bean is the
     * published one.
     */
    private static void startPreload(VirtualPreLoadStateMachine machine, VirtualPreLoadBean preLoadBean) {
        machine.handler.localLoadState = 0;
        machine.handler.startPreloadTask(preLoadBean);
    }

    /**
     * Compare-and-clear: overwrites only if the stored manifest still equals the captured one.
     * Blanking the preload version makes isPreloadVersionSame false, so the next version reply
     * refetches.
     */
    private static void clearSavedPreload(final String cachedManifest, final String manifest) {
        if (TextUtils.equals(getSavedPreload(), cachedManifest)) {
            PreferenceManagerLite.putStringPref("save_preload", manifest);
            setPreloadVersion("");
        }
    }

    /**
     * Forwards the unit straight to zipMachine.cancelBean.
     */
    public void addUnit(VirtualUnitBean bean) {
        zipMachine.cancelBean(bean);
    }

    /**
     * Submits this one unit as its own list with non-WiFi loading allowed, then pauses the zip
     * machine; the pause is cleared by setZipAllowNoWiFi(false) when the queue reports
     * PROGRESS_DONE.
     */
    public void loadUnitNow(VirtualUnitBean bean) {
        // 允许该单元在非WiFi下立即加载
        bean.isAllowLoadAtNoWiFi = true;
        ArrayList<VirtualUnitBean> beans = new ArrayList<>();
        beans.add(bean);
        zipMachine.submitBeans(beans);
        zipMachine.setPaused(true);
    }

    /**
     * The counter rises on every call, including the first, so at most six calls do any work.
     * While the cloud switch is off each call schedules the next with a delay of 10 s times the
     * count: 10, 20, ... 60 s, after which the seventh call returns at once. If the cloud switch
     * is on but preload is not allowed, nothing is rescheduled.
     */
    public void pollCloudReady() {

        if (++retryCount > 6) {
            return;
        }

        if (PreferenceManager.isVirtualPreloadCloudOpen() && PreferenceManager.isVirtualPreloadAllowed()) {
            if (!started) {
                started = true;
                // START_RUNNING is queued before triggerLoad's message on the same looper, so
                // activation is acquired before markReady is checked.
                handler.sendEmptyMessage(PLoadHandler.START_RUNNING);
                triggerLoad();
                if (VirtualGlobal.isLogEnabled()) {
                    new StringBuilder().append("START---START---START---START---START---START").append(started);
                }
            }
            return;
        }

        if (!PreferenceManager.isVirtualPreloadCloudOpen()) {
            new StringBuilder()
                    .append("@@@@@@------当前判断云控未打开---轮询再次判断运控---时间==")
                    .append(20*1000*retryCount).append("s");
            // The retry runs on the handler thread, which keeps later polls off the caller's
            // thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollCloudReady();
                }
            }, 10*1000*retryCount);
        }
    }

    /**
     * Repeats the switch check; whether the load really proceeds is decided by
     * activation.markReady in the handler.
     */
    public void triggerLoad() {
        if (PreferenceManager.isVirtualPreloadCloudOpen() && PreferenceManager.isVirtualPreloadAllowed()) {
            handler.sendEmptyMessage(PLoadHandler.PRELOAD_AFTER_INSINITIALIZE_CMD);
        }
    }

    /**
     * The flag is passed to zipMachine.setPaused unchanged.
     */
    public void setZipAllowNoWiFi(boolean ok) {
        if (VirtualGlobal.isLogEnabled()) {
            new StringBuilder().append("$$$$$$---设置allowLoadAtNoWiFi=").append(ok);
        }
        if (zipMachine != null) {
            zipMachine.setPaused(ok);
        }
    }

    /**
     * Sets the handler's own flag, which checkLocalOrRequest reads at the next poll together with
     * VirtualConfig's setting.
     */
    public void setHandlerAllowNoWiFi(boolean ok) {
        handler.setAllowLoadAtNoWiFi(ok);
    }

    /**
     * Queues a version check right away, without waiting for the poll timer or the zip queue.
     */
    public void requestVersionCheck() {
        if (handler != null) {
            handler.sendEmptyMessage(PLoadHandler.REQUEST_VERSION_CMD);
        }
    }


    /**
     * Poll and download state machine: its fields are read and written from handleMessage and from
     * runnables posted to this handler, so they change on the worker thread.
     */
    static class PLoadHandler extends Handler{


        private static final Object lock = new Object();
        private static final int REQUEST_VERSION_CMD = 8888;
        private static final int PRELOAD_AFTER_INSINITIALIZE_CMD = 881;
        private static final int ALL_ZIP_LOAD_OVER_CMD = 882; // zip池中所有下载任务完成
        private static final int TIME_UP_CMD = 883; // 定时轮询时间到
        private static final int START_RUNNING = 885;

        /**
         * tryAcquire is called in START_RUNNING, markReady gates PRELOAD_AFTER_INSINITIALIZE_CMD,
         * and isAcquired gates every submission in startPreloadTask.
         */
        private final VirtualPreloadActivation activation = new VirtualPreloadActivation();

        private PreResourceLoadZipMachine zipMachine;
        /**
         * 0 means the current manifest still needs submitting; 1 or more means the last round
         * finished with no failures.
         */
        private int localLoadState = 0;
        private boolean destroyed;

        /**
         * Both flags start true so whichever event arrives first after start-up can begin a poll.
         */
        private boolean allZipLoadOver = true; // 上一次zip池下载任务队列完成
        private boolean timerUp;// 定时轮询周期时间到了

        private PLoadHandler(Looper looper, PreResourceLoadZipMachine zipMachine) {
            super(looper);
            this.destroyed = false;
            this.timerUp = true;
            this.retryCount = 0;
            this.allowLoadAtNoWiFi = false;
            this.zipMachine = zipMachine;
        }

        /**
         * Returns true when offline, meaning the caller must stop; it also sets both flags and
         * re-arms the poll timer so the next TIME_UP_CMD tries again.
         */
        private boolean checkNetwork() {
            if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
                allZipLoadOver = true;
                timerUp = true;
                scheduleTimeUp(2);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Downloads the manifest; the reply's "data" string is handed to parseManifest with the
         * new version, which is stored only after the manifest is published.
         */
        private void fetchRoleList(final String preloadVersion) {
            if (checkNetwork()) {
                return;
            }
            // Reset so the manifest about to arrive is always submitted by startPreload.
            localLoadState = 0;
            if (VirtualGlobal.isLogEnabled()) {
                new StringBuilder()
                        .append("@@@@@@------网络拉取preload数据---当前isNeedLocalToLoadZip==")
                        .append(localLoadState);
            }
            JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {
                @Override
                public void onAsyncResponse(JSONObject json) {
                    // A null reply is dropped; the poll timer armed in requestVersion is the only
                    // retry path.
                    if (json == null) {
                        VirtualGlobal.isLogEnabled();
                        return;
                    }
                    // optString returns an empty string for a missing key, so a reply without
                    // "data" changes nothing.
                    final String preloadObj = json.optString("data");
                    if (!TextUtils.isEmpty(preloadObj)) {
                        parseManifest(preloadObj, preloadVersion);
                        VirtualGlobal.isLogEnabled();
                    }
                }

                @Override
                public void onResponse(JSONObject json) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String eres, JSONObject json) {
                    if (VirtualGlobal.isLogEnabled()) {
                        new StringBuilder()
                                .append("@@@@@@------请求/VirtualImage/getRoleList接口---onFailure msg = ")
                                .append(eres).append(" : errno=").append(errno);
                    }
                }
            };
            JsonRequest request = new JsonRequest(0, HttpConstant.VirtualImage.GET_ROLE_LIST, listener);
            HttpClient.executeAsync(request);
        }


        /**
         * With logging on the interval is a fixed 2 minutes; otherwise it is 10 minutes plus a
         * random 0 to 2 minutes, so between 600000 and 720000 ms.
         */
        private long nextPollDelay() {
            if (VirtualGlobal.isLogEnabled()) {
                return 2*60*1000; // 2分钟
            }
            // Example: Math.random() of 0.5 gives 600000 + 60000 = 660000 ms, which is 11 minutes.
            long minutes = 10*60*1000 + (long)(Math.random() * (2 * 60 * 1000));
            if (VirtualGlobal.isLogEnabled()) {
                new StringBuilder().append("@@@@@@------定时轮询时间==").append(minutes);
            }
            return minutes;
        }

        private void requestVersion() {
            VirtualGlobal.isLogEnabled();
            if (checkNetwork()) {
                return;
            }
            // The next poll is armed before the request, so a failed or dropped reply is still
            // retried on the normal schedule.
            scheduleTimeUp(0);
            VirtualGlobal.isLogEnabled();
            JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {
                @Override
                public void onResponse(JSONObject json) {

                }

                @Override
                public void onAsyncResponse(JSONObject json) {

                    if (json == null) {
                        VirtualGlobal.isLogEnabled();
                        return;
                    }
                    // getJSONObject and getString throw on missing keys, so a reply without goods,
                    // preload or newGoods skips everything after the failing line; background and
                    // role are read with optString and fall back to empty strings.
                    try{
                        JSONObject data = json.getJSONObject("data");
                        if(data != null){
                            String goodsVersion = data.getString("goods");
                            String preloadVersion = data.getString("preload");
                            String newGoodsVersion = data.getString("newGoods");
                            String roleId = data.optString("imageRole");
                            String backGroundId = data.optString("background");
                            VirtualLiveBackgroundManager.updateBackground(backGroundId);
                            VirtualLiveRoleManager.updateImageRole(roleId);
                            // The goods step is handed to runOrDefer, while the manifest decision
                            // below is posted to the handler thread.
                            VirtualResourceLoader.runOrDefer("goods-version", () -> applyGoods(newGoodsVersion, goodsVersion));

                            // The choice is made on the handler thread because both branches touch
                            // localLoadState and the poll flags.
                            PLoadHandler.this.post(() -> {
                                if(!isPreloadVersionSame(preloadVersion)){
                                    fetchRoleList(preloadVersion);
                                }else{
                                    loadSavedPreload();
                                }
                            });
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }

                // Always stores the new-goods flag, but requests the goods list only when the
                // version differs; the version is saved only on success, so a failed download is
                // retried at the next poll.
                private void applyGoods(String newGoodsVersion, String goodsVersion) {
                    VirtualConfig.setNewGoods(newGoodsVersion);
                    if (!isGoodsVersionSame(goodsVersion)) {
                        VirtualGoodsListManager.requestGoodsList(new VirtualGoodsListManager.UpdataStateListener() {
                            @Override
                            public void onSuccess() {
                                setGoodsVersion(goodsVersion);
                            }

                            @Override
                            public void onFailed() {
                            }
                        });
                    }
                }

                @Override
                public void onFailure(HttpError error, int errno, String eres, JSONObject json) {
                    if (VirtualGlobal.isLogEnabled()) {
                        new StringBuilder()
                                .append("@@@@@@------请求/VirtualImage/getVersion接口---onFailure msg = ").append(eres)
                                .append(" : errno=").append(errno);
                    }
                }
            };
            Map<String, String> mKeys = new HashMap<>();
            mKeys.put("clientVersion", AppEnvLite.getVersionName());
            mKeys.put("devicePlatform", "android");
            String url = HttpUtils.appendParams(HttpConstant.VirtualImage.GET_VERSION, mKeys);
            JsonRequest request = new JsonRequest(0, url, listener);
            HttpClient.executeAsync(request);
        }

        // 有本地清单且允许非WiFi加载时只重新定时，否则请求版本接口
        private void checkLocalOrRequest() {

            if ((this.allowLoadAtNoWiFi || VirtualConfig.isAllowLoadAtNoWiFi()) && hasValidLocalData()) {
                scheduleTimeUp(1);
                VirtualGlobal.isLogEnabled();
            } else {
                // Clearing timerUp stops an ALL_ZIP_LOAD_OVER_CMD arriving before the next
                // TIME_UP_CMD from starting a second request.
                timerUp = false;
                requestVersion();
            }
        }

        /**
         * Checks only that the stored manifest parses and has at least one unit; loadSavedPreload
         * checks the common part separately. Any parse error yields false.
         */
        private boolean hasValidLocalData() {
            final String localJsonStr = VirtualPreLoadStateMachine.getSavedPreload();
            new StringBuilder().append("local common data = ").append(localJsonStr);
            if (TextUtils.isEmpty(localJsonStr)) {
                return false;
            }
            try {
                JSONObject localJson = new JSONObject(localJsonStr);
                VirtualPreLoadBean localPreLoadBean = VirtualPreLoadBean.analysis(localJson);
                // 进行一次合法性筛选
                return localPreLoadBean != null && localPreLoadBean.unitList != null && localPreLoadBean.unitList.size() > 0;
            } catch (Exception e) {
            }
            return false;
        }

        /**
         * @param type 0=请求版本，1=使用本地清单，2=无网络，3=5秒后重试
         * */
        private void scheduleTimeUp(int type) {
            if(type == 0){
                VirtualGlobal.isLogEnabled();
            }else if(type == 1){
                VirtualGlobal.isLogEnabled();
            }else if(type == 2){
                VirtualGlobal.isLogEnabled();
            }
            // Only type 3 uses the fixed 5-second delay; types 0, 1 and 2 all use nextPollDelay,
            // and every type removes a pending TIME_UP_CMD first so at most one is queued.
            if(type == 3){
                removeMessages(TIME_UP_CMD);
                Message msg = new Message();
                msg.what = TIME_UP_CMD;
                sendMessageDelayed(msg, 5000 );
                VirtualGlobal.isLogEnabled();
            }else{
                // 定时轮询
                removeMessages(TIME_UP_CMD);
                Message msg = new Message();
                msg.what = TIME_UP_CMD;
                sendMessageDelayed(msg, nextPollDelay());
            }
        }

        /**
         * Clears the stored manifest and version through setManifest(""), then schedules a fast
         * 5-second retry. The counter goes 0 to 6 across six retries and is never reset here, so
         * later failures fall back to the normal poll interval.
         */
        private void retryPreload() {
            setManifest("");
            if (retryCount <= 5) {
                retryCount += 1;
                scheduleTimeUp(3);
            }
        }

        /**
         * Rebuilds the manifest from storage; without stored data, or with a common part lacking
         * either getM() or getF(), it clears and retries, while an empty unit list or a refused
         * publish just returns.
         */
        private void loadSavedPreload() {
            String localJsonStr = getSavedPreload();
            if (TextUtils.isEmpty(localJsonStr)) {
                retryPreload(); // 当前无缓存数据，下次轮询请求远端
                return;
            }
            if (VirtualGlobal.isLogEnabled()) {
                new StringBuilder()
                        .append("@@@@@@------本地保存的数据getSavePreload()==")
                        .append(localJsonStr);
            }
            try {
                JSONObject localJson = new JSONObject(localJsonStr);
                VirtualPreLoadBean localPreLoadBean = VirtualPreLoadBean.analysis(localJson);
                VirtualCommonBean commonBean = VirtualCommonBean.parseCommon(localJson.optString("common"));
                if (commonBean == null || commonBean.getM() == null || commonBean.getF() == null) {
                    LivingLog.error("VirtualPreLoadStateMachine","资源清单缺少有效 common，停止预热");
                    retryPreload();
                    return;
                }
                if (localPreLoadBean == null || localPreLoadBean.unitList == null || localPreLoadBean.unitList.isEmpty()) {
                    //合法性校验，不合法return
                    return;
                }
                if (!VirtualResourceLoader.publishManifest(localPreLoadBean, commonBean)) {
                    return;
                }
                if (VirtualGlobal.isLogEnabled()) {
                    new StringBuilder()
                            .append("@@@@@@------switchCheckLocalState----isNeedLocalToLoadZip==").append(localLoadState);
                }
                // The global bean is passed, so startPreloadTask's identity check compares it with
                // itself; a state of 1 or more means the last round was clean and nothing is
                // resubmitted.
                if (localLoadState < 1) {
                    startPreloadTask(VirtualGlobal.preLoadBean);
                } else {
                    VirtualGlobal.isLogEnabled();
                }
            } catch (Exception e) {
                e.printStackTrace();
                retryPreload();
            }
        }

        /**
         * Fast-retry counter used only by retryPreload.
         */
        private int retryCount;
        /**
         * Set through setAllowLoadAtNoWiFi; when true and a valid manifest is stored, a poll only
         * re-arms the timer.
         */
        private boolean allowLoadAtNoWiFi;

        /**
         * Skips when activation is not held or the bean is not the one currently in VirtualGlobal,
         * so an older manifest posted late is dropped. Both failure counters are zeroed before
         * submission so the done callback counts only this round.
         */
        private void startPreloadTask(VirtualPreLoadBean preLoadBean) {
            if (!activation.isAcquired() || VirtualGlobal.preLoadBean != preLoadBean) {
                return;
            }
            VirtualGlobal.isLogEnabled();
            VirtualGlobal.highPriorityFailCount.set(0);
            VirtualGlobal.failCount.set(0);

            if(preLoadBean == null || zipMachine == null || preLoadBean.unitList.size() <= 0){
                retryPreload();
                return;
            }
            // Marking the queue busy makes TIME_UP_CMD wait for ALL_ZIP_LOAD_OVER_CMD before
            // polling again.
            allZipLoadOver = false;
            // Only units that pass VirtualPrewarmPolicy against the current common config are
            // queued.
            zipMachine.submitBeans(VirtualPrewarmPolicy.filterUnits(preLoadBean.unitList,
                    VirtualCommonManager.getInstance().getConfig()));
        }


        @Override
        public final void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case START_RUNNING:
                    // localLoadState is reset whether or not acquisition succeeds; a stored
                    // manifest is loaded only when this call acquires.
                    boolean isStart = activation.tryAcquire();
                    localLoadState = 0;
                    if (isStart) {
                        if (hasValidLocalData()) {
                            loadSavedPreload();
                        }
                    }
                    break;
                case PRELOAD_AFTER_INSINITIALIZE_CMD:
                    if (!activation.markReady()) {
                        break;
                    }
                    if (hasValidLocalData()) {
                        // With a stored manifest the poll is armed and the local copy is loaded;
                        // without one a TIME_UP_CMD is sent at once so a version request starts
                        // right away.
                        scheduleTimeUp(0);
                        loadSavedPreload();
                    } else {
                        removeMessages(TIME_UP_CMD);
                        Message msg2 = new Message();
                        msg2.what = TIME_UP_CMD;
                        sendMessage(msg2);
                    }
                    break;
                case ALL_ZIP_LOAD_OVER_CMD:
                    // A new poll needs both the timer and the queue to be finished; whichever
                    // message arrives second calls checkLocalOrRequest. Example: the timer fires
                    // mid-download, so timerUp becomes true but nothing happens until this message
                    // arrives.
                    allZipLoadOver = true;
                    if (VirtualGlobal.isLogEnabled()) {
                        new StringBuilder()
                                .append("@@@@@@------收到上一次下载zip队列完成消息----ALL_ZIP_LOAD_OVER_CMD---需判断定时时间到没到-----mTimerUp==")
                                .append(timerUp).append("-----尝试启动下一次轮询");
                    }
                    if (timerUp) {
                        VirtualGlobal.isLogEnabled();
                        checkLocalOrRequest();
                    }
                    break;
                case TIME_UP_CMD:
                    timerUp = true;
                    if (VirtualGlobal.isLogEnabled()) {
                        new StringBuilder()
                                .append("@@@@@@------收到定时轮询时间到了的消息----TIME_UP_CMD---需判上一次zip下载流程是否结束-----mAllZipLoadOver==")
                                .append(allZipLoadOver).append("-----尝试启动下一次轮询");
                    }
                    if (allZipLoadOver) {
                        VirtualGlobal.isLogEnabled();
                        checkLocalOrRequest();
                    }
                    break;
                // Requests the version directly, ignoring timerUp and allZipLoadOver.
                case REQUEST_VERSION_CMD:
                    requestVersion();
                    break;
                default:
                    break;
            }
        }

        /**
         * Only stores the flag; it takes effect at the next checkLocalOrRequest.
         */
        public void setAllowLoadAtNoWiFi(boolean ok) {
            VirtualGlobal.isLogEnabled();
            this.allowLoadAtNoWiFi = ok;
        }
    }
}
