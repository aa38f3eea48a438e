/*
 * Holds the privilege config of each VIP grade in memory, answers privilege and colour queries
 * from it, and serves medal, nameplate and gift-broadcast images from a memory LRU cache, then a
 * PNG on disk, then a download. loadConfigVersion compares the stored config version with the
 * server's. On a change or a failure it refetches every level code one request at a time; when the
 * versions match it parses the copies saved in preferences. parseConfig fills the config maps and
 * the download queue. The queue is drained one item per step: resourceManager calls loadNext,
 * which posts to a handler that starts the next item. Level icons and names come from a separate
 * list request into levelInfoMap.
 */
package com.bralefen.vip;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.R;
import com.bralefen.lashou.preload.LoadNextListener;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.vip.bean.VipGradeInfo;
import com.bralefen.vip.bean.VipMemberLevelInfo;
import com.bralefen.vip.bean.VipMemberPrivilegeConfig;
import com.bralefen.vip.bean.VipMemberPrivilegeDownloadItem;
import com.bralefen.vip.bean.VipMemberPrivilegeItem;
import com.bralefen.vip.bean.VipMemberResourceType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance from getInstance. It receives loadNext from resourceManager, and
 * handleMessage from its own handler, to step the download queue.
 */
public class VipMemberManager implements WeakHandler.IHandler, LoadNextListener {
    /**
     * Budget, in KB, for each bitmap cache; sizeOf divides bytes by 1024. So 1024 allows about 1
     * MB per cache.
     */
    private final int maxCacheSize = 1024;
    /**
     * The order matters. configOfLevel maps level 1 to index 0, and requestConfigs sends one
     * request per code in this order.
     */
    public static final String[] levelCodes = new String[]{"middle_r", "big_r", "super_r"};
    /**
     * Filled by loadLevelList and keyed by levelCode; a later entry with the same code overwrites
     * an earlier one.
     */
    private HashMap<String, VipMemberLevelInfo> levelInfoMap = new HashMap<>();
    /**
     * Static flags that make loadConfigVersion and loadLevelList return early while their request
     * is running. Each callback, success or failure, clears its flag again.
     */
    private static AtomicBoolean versionLoading = new AtomicBoolean(false);
    private static AtomicBoolean levelLoading = new AtomicBoolean(false);
    /** 会员特权配置缓存 */
    private HashMap<String, VipMemberPrivilegeConfig> privilegeConfigMap = new HashMap<>();
    /**
     * Whole grade objects parsed from each data entry, keyed by gradeCode next to
     * privilegeConfigMap; an entry whose parse yields null is not stored.
     */
    private HashMap<String, VipGradeInfo> gradeInfoMap = new HashMap<>();
    /** 资源的下载队列 */
    private LinkedList<VipMemberPrivilegeDownloadItem> downloadQueue = new LinkedList<>();
    /**
     * Bound to the main looper, so queue advances from loadNext run on the main thread.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * Set while reloadLocalConfigs reads preferences, so a nested call made in that time returns
     * at once.
     */
    private boolean loadingLocalConfig = false;
    /**
     * Given this as its listener, so a finished download can come back through loadNext.
     */
    private VipMemberResourceManager resourceManager = new VipMemberResourceManager(this);

    /**勋章图片,两级缓存 */
    private @NonNull LruCache<String, Bitmap> medalCache = new LruCache<String, Bitmap>(maxCacheSize) {
        @Override protected int sizeOf(String key, Bitmap value) {
            // Worked size: a 100x100 ARGB_8888 bitmap is 40000 bytes, and 40000 / 1024 gives 39 KB
            // by integer division.
            return value == null ? 0 : value.getByteCount() / 1024; // KB
        }
    };
    /** 对应贵族等级的挂件特效，挂件图片等级，LruCache缓存 */
    private @NonNull LruCache<String, Bitmap> nameplateCache = new LruCache<String, Bitmap>(maxCacheSize) {
        @Override protected int sizeOf(String key, Bitmap value) {
            return value == null ? 0 : value.getByteCount() / 1024; // KB
        }
    };
    /** 专属礼物廊道背景图缓存 */
    private @NonNull LruCache<String, Drawable> giftBroadcastCache = new LruCache<String, Drawable>(1024 * 1024){
        @Override protected int sizeOf(String key, Drawable value) {
            // Counted in bytes, four per pixel. A 200x50 drawable counts 40000 of the 1048576-byte
            // budget.
            return value.getMinimumWidth() * value.getMinimumHeight() * 4; // B, ARGB_8888
        }
    };

    private static volatile VipMemberManager instance;
    private VipMemberManager() {
    }
    /**
     * Locks on the class for every call, so two threads racing on first use still get one
     * instance.
     */
    public static VipMemberManager getInstance() {
        synchronized (VipMemberManager.class) {
            if (instance == null) {
                instance = new VipMemberManager();
            }
            return instance;
        }
    }

    /**
     * Rebuilds configs from saved preferences for all level codes, then starts the first download.
     * It is used when the server version equals the stored one. The queue is cleared first, so
     * only items from this parse are pending. A level whose saved JSON is empty or malformed is
     * skipped.
     */
    private synchronized void loadLocalConfigs() {
        downloadQueue.clear();
        for (String levelCode : levelCodes) {
            String jsonString = readConfig(levelCode);
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    parseConfig(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        processDownloadQueue();
    }

    /**
     * Expects an object with a data array. Each element gives a gradeCode, a privilegeProperty
     * JSON string parsed into the config, and the element itself parsed into the grade info. The
     * config is stored even when null, so the map counts as non-empty. Nameplate and medal URLs
     * are queued whether or not the privilege is open; gift_broadcast is queued only when open.
     * One element can therefore add up to three items. A missing data array throws, and the catch
     * logs it, so nothing from that object is stored.
     */
    private synchronized void parseConfig(JSONObject resultObject) {
        try {
            JSONArray jsonArray = resultObject.optJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                String gradeCode = jsonObject.optString("gradeCode");
                VipMemberPrivilegeConfig config =
                        JSONUtils.fromJson(VipMemberPrivilegeConfig.class, jsonObject.optString("privilegeProperty"));
                VipGradeInfo gradeInfo = JSONUtils.fromJson(VipGradeInfo.class, jsonObject.toString());
                privilegeConfigMap.put(gradeCode, config);
                if (gradeInfo != null){
                    gradeInfoMap.put(gradeCode, gradeInfo);
                }

                new StringBuilder().append("configHashMap--").append(gradeCode);
                if (config != null) {
                    if (config.nameplate != null && !TextUtils.isEmpty(config.nameplate.getResourceUrl())) {
                        VipMemberPrivilegeDownloadItem downloadItem =
                                new VipMemberPrivilegeDownloadItem(gradeCode, VipMemberResourceType.NAMEPLATE
                                        , config.nameplate.getResourceUrl());
                        downloadQueue.add(downloadItem);
                    }
                    if (config.medal != null && !TextUtils.isEmpty(config.medal.getResourceUrl())) {
                        VipMemberPrivilegeDownloadItem downloadItem =
                                new VipMemberPrivilegeDownloadItem(gradeCode, VipMemberResourceType.MEDAL
                                        , config.medal.getResourceUrl());
                        downloadQueue.add(downloadItem);
                    }
                    if (config.gift_broadcast != null && config.gift_broadcast.isOpen()
                            && !TextUtils.isEmpty(config.gift_broadcast.getResourceUrl())) {
                        VipMemberPrivilegeDownloadItem downloadItem =
                                new VipMemberPrivilegeDownloadItem(gradeCode, VipMemberResourceType.GIFT_BROADCAST
                                        , config.gift_broadcast.getResourceUrl());
                        downloadQueue.add(downloadItem);
                    }
                }
            }
        } catch (Exception e) {
            LivingLog.error("VipMemberManager", e.getMessage());
        }
    }

    /**
     * Like loadLocalConfigs, but it never calls processDownloadQueue. The items refilled into the
     * queue wait until a getter miss or loadNext starts them.
     */
    private void reloadLocalConfigs() {
        if (loadingLocalConfig) return;
        loadingLocalConfig = true;
        downloadQueue.clear();
        for (String levelCode : levelCodes) {
            String jsonString = readConfig(levelCode);
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    parseConfig(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        loadingLocalConfig = false;
    }

    /**
     * One preference key per level code. For example, "big_r" is stored under
     * vip_member_privilege_config_big_r, the same key readConfig uses.
     */
    private void saveConfig(String levelCode, String content) {
        PreferenceManagerLite.putStringPref("vip_member_privilege_config_" + levelCode, content);
    }

    private String readConfig(String levelCode) {
        return PreferenceManagerLite.getStringPref("vip_member_privilege_config_" + levelCode);
    }

    /**
     * Entry point for every privilege query. An empty code gives null without touching the map. An
     * empty map triggers a synchronous reload from preferences first, so the first query after
     * start can read stored configs before any network call ends.
     */
    public synchronized VipMemberPrivilegeConfig getPrivilegeConfig(String gradeCode) {
        if (TextUtils.isEmpty(gradeCode)) return null;
        if (privilegeConfigMap.isEmpty()) {
            reloadLocalConfigs();
        }
        return privilegeConfigMap.get(gradeCode);
    }

    public String getWelcomeText(String userInfoVip) {
        // Empty text when there is no config for the grade or welcome is closed.
        VipMemberPrivilegeConfig config = getPrivilegeConfig(userInfoVip);
        return config != null && config.welcome != null && config.welcome.isOpen() ? config.welcome.getText() : "";
    }

    public int getWelcomeColor(String userInfoVip) {
        // The colour resource is the fallback both for a closed welcome privilege and for a colour
        // string that Color.parseColor rejects with an exception.
        int defaultColor = AppEnvLite.getContext().getResources().getColor(R.color.vip_welcome_default_color);
        VipMemberPrivilegeConfig config = getPrivilegeConfig(userInfoVip);
        if (config != null && config.welcome != null && config.welcome.isOpen()) {
            try {
                return Color.parseColor(config.welcome.getColor());
            } catch (Exception e) {
                LivingLog.error("VipMemberManager", e.getMessage());
                return defaultColor;
            }
        }

        return defaultColor;
    }

    public boolean isGiftBroadcastOpen(String userInfoVip) {
        VipMemberPrivilegeConfig config = getPrivilegeConfig(userInfoVip);
        return config != null && config.gift_broadcast != null && config.gift_broadcast.isOpen();
    }

    public boolean hasExclusiveGift(String userInfoVip, String giftId) {
        VipMemberPrivilegeConfig config = getPrivilegeConfig(userInfoVip);
        // All four checks must pass. A grade with exclusive_gift closed returns false even if the
        // gift is listed.
        return config != null && config.exclusive_gift != null && config.exclusive_gift.isOpen()
                && config.exclusive_gift.hasGift(giftId);
    }

    /**
     * Builds one request per level code and sends only the first. Each response callback schedules
     * the next one a second later through the shared list, so the requests run one after another,
     * never in parallel. The version is saved only after the list is empty.
     */
    public synchronized void requestConfigs(final String version) {
        downloadQueue.clear();
        final LinkedList<HttpRequest> list = new LinkedList<>();
        for (final String levelCode : levelCodes) {
            JsonAsyncRequestListener jsonRequestListener = new JsonAsyncRequestListener() {
                @Override
                public void onAsyncResponse(JSONObject jsonObject) {
                    // A successful response is parsed into the maps and saved under its level
                    // code. The next fetch then has a fallback if the network fails.
                    parseConfig(jsonObject);
                    saveConfig(levelCode, jsonObject.toString());
                    // The chain goes on after 1000 ms, whatever this response held.
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendRequestChain(list, version);
                        }
                    }, 1000);
                }

                @Override
                public void onResponse(JSONObject jsonObject) {}

                @Override
                public void onFailure(HttpError error, int errno, String msg, JSONObject jsonObject) {
                    // On failure the saved copy for this level is parsed instead. The chain still
                    // goes on, so one failed level does not stop the others.
                    String jsonString = readConfig(levelCode);
                    if (!TextUtils.isEmpty(jsonString)) {
                        try {
                            JSONObject configObj = new JSONObject(jsonString);
                            parseConfig(configObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendRequestChain(list, version);
                        }
                    }, 1000);
                }
            };
            // The request carries its level code as the levelCode post parameter; the listener
            // captured above knows the same code.
            HttpRequest request = new JsonRequest(1, HttpConstant.MemberCenter.PRIVILEGE_CONFIG, jsonRequestListener);
            request.addPostParameter("levelCode", levelCode);
            list.add(request);
        }
        sendRequestChain(list, version);
    }

    /**
     * Each call either sends the next pending request or, once all have been popped, ends the
     * chain. Ending it saves the version and starts the first queued download.
     */
    private synchronized void sendRequestChain(LinkedList<HttpRequest> list, String saveVersion) {
        if (!list.isEmpty()) {
            HttpClient.executeAsync(list.pop());
        } else {
            // An empty version, as passed after a failed version check, is not saved. Example: a
            // check that fails calls requestConfigs(""). The configs are fetched, but the stored
            // version stays as it was, so the next loadConfigVersion compares against the old
            // value.
            if (!TextUtils.isEmpty(saveVersion)) {
                PreferenceManagerLite.putStringPref("local_vip_member_config_version", saveVersion);
            }
            processDownloadQueue();
        }
    }

    /**
     * Starts only one download per call. The next item is popped when loadNext fires, so the
     * queue drains one item at a time.
     */
    private synchronized void processDownloadQueue() {
        if (downloadQueue != null && !downloadQueue.isEmpty()) {
            // Pops before download, so an item is never started twice by this queue. When the
            // queue is empty nothing happens, and the chain stops until something new is queued.
            VipMemberPrivilegeDownloadItem downloadItem = downloadQueue.pop();
            resourceManager.download(downloadItem);
        }
    }

    /**
     * Call order: this first, then the privilege getters. Until configs arrive, getPrivilegeConfig
     * falls back to stored preferences.
     */
    public void loadConfigVersion() {
        if (versionLoading.get()) return;
        versionLoading.set(true);
        // Captured once here and compared when the response arrives.
        final String localVersion = PreferenceManagerLite.getStringPref("local_vip_member_config_version");
        LogManagerLite.getInstance().log("VipMemberManager", "loadConfigVersion localVersion:" + localVersion);
        JsonRequestListener requestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                versionLoading.set(false);
                if (jsonObject != null) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        String newVersion = data.optString("version");
                        // Example: stored "" with server "7" fetches everything; stored "7" with
                        // server "7" parses the saved copies; stored "7" with server "8" fetches.
                        // A data object missing version gives "". That differs from a stored value
                        // and triggers a fetch, while a response with no data object does nothing
                        // at all.
                        if (TextUtils.isEmpty(localVersion) || !TextUtils.equals(localVersion, newVersion)) {
                            LogManagerLite.getInstance().log("VipMemberManager", "loadConfigVersion newVersion:" + newVersion);
                            requestConfigs(newVersion);
                        } else {
                            loadLocalConfigs();
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject errData) {
                versionLoading.set(false);
                LogManagerLite.getInstance().logError("VipMemberManager", error);
                // A failed version check still refetches all level configs. Passing "" keeps the
                // stored version unchanged.
                requestConfigs("");
            }
        };
        HttpRequest request = new JsonRequest(1, HttpConstant.MemberCenter.CONFIG_VERSION, requestListener);
        HttpClient.executeAsync(request);
    }

    /**
     * Fills levelInfoMap from the data array with four string fields per entry; optString gives ""
     * for missing ones. Entries that are not objects are skipped.
     */
    public void loadLevelList(final VipMemberLevelListCallBack callback) {
        if (levelLoading.get()) return;
        levelLoading.set(true);
        JsonRequestListener requestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                levelLoading.set(false);
                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null) {
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            JSONObject levelObj = jsonArray.optJSONObject(i);
                            if (levelObj != null) {
                                VipMemberLevelInfo levelInfo = new VipMemberLevelInfo();
                                levelInfo.levelCode = levelObj.optString("levelCode");
                                levelInfo.levelIcon = levelObj.optString("levelIcon");
                                levelInfo.levelPic = levelObj.optString("levelPic");
                                levelInfo.levelName = levelObj.optString("levelName");
                                levelInfoMap.put(levelInfo.levelCode, levelInfo);
                            }
                        }
                    }

                }
                // Called after any successful response, even one with no data, so a caller may
                // find the map still lacks its code. On failure the callback is not called.
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject errData) {
                levelLoading.set(false);
                LogManagerLite.getInstance().logError("VipMemberManager", error);
            }
        };
        HttpRequest request = new JsonRequest(1, HttpConstant.MemberCenter.LEVEL_LIST, requestListener);
        HttpClient.executeAsync(request);
    }

    /**
     * low_access 特权是否开启
     * */
    public boolean isLowAccessOpen(String userInfoVip) {
        VipMemberPrivilegeConfig config = getPrivilegeConfig(userInfoVip);
        return config != null && config.low_access != null && config.low_access.isOpen();
    }

    /**
     * 神秘人特权是否开启
     * */
    public boolean isMysteryManOpen(String userInfoVip) {
        VipMemberPrivilegeConfig config = getPrivilegeConfig(userInfoVip);
        return config != null && config.mystery_man != null && config.mystery_man.isOpen();
    }

    /**
     * 神秘人皮肤特权是否开启
     * */
    public boolean isMysterySkinOpen(String userInfoVip) {
        VipMemberPrivilegeConfig config = getPrivilegeConfig(userInfoVip);
        return config != null && config.mystery_skin != null && config.mystery_skin.isOpen();
    }

    /**
     * 铭牌特权是否开启
     * */
    public boolean isNameplateOpen(String gradeCode) {
        VipMemberPrivilegeConfig config = getPrivilegeConfig(gradeCode);
        return config != null && config.nameplate != null && config.nameplate.isOpen();
    }

    /**
     * 昵称是否高亮显示
     * */
    public boolean isNicknameHighlightOpen(String gradeCode) {
        if (TextUtils.isEmpty(gradeCode)) {
            return false;
        }
        VipMemberPrivilegeConfig config = getPrivilegeConfig(gradeCode);
        return config != null && config.nickname_highlight_color != null && config.nickname_highlight_color.isOpen();
    }

    /**
     * Debounces the advance. Each call cancels a pending message 2002 and posts a new one 100 ms
     * out. Calls at 0 ms and 50 ms therefore lead to a single processDownloadQueue at 150 ms.
     */
    @Override public void loadNext() {
        handler.removeMessages(2002);
        handler.sendEmptyMessageDelayed(2002, 100);
    }

    @Override public void handleMessage(Message msg) {
        // Only message 2002 advances the queue; other messages are ignored.
        if (msg.what == 2002) {
            processDownloadQueue();
        }
    }

    /**
     * emperor_entrance 特权是否开启
     * */
    public boolean isEmperorEntranceOpen(String userInfoVip) {
        VipMemberPrivilegeConfig config = getPrivilegeConfig(userInfoVip);
        return config != null && config.emperor_entrance != null && config.emperor_entrance.isOpen();
    }

    /**
     * 聊天字体颜色，未开启或解析失败时为白色
     * */
    public int getChatFontColorInt(String gradeCode) {
        int defaultColor = Color.WHITE;
        VipMemberPrivilegeConfig config = getPrivilegeConfig(gradeCode);
        if (config != null && config.chat_font_change_color != null && config.chat_font_change_color.isOpen()) {
            try {
                return Color.parseColor(config.chat_font_change_color.getColor());
            } catch (Exception e) {
                LivingLog.error("VipMemberManager", e.getMessage());
                return defaultColor;
            }
        }

        return defaultColor;
    }

    /**
     * Returns the configured colour string as it is, with no parsing. Unlike getChatFontColorInt,
     * a malformed string reaches the caller.
     */
    public String getChatFontColor(String gradeCode) {
        String defaultColor = "#FFFFFF";
        VipMemberPrivilegeConfig config = getPrivilegeConfig(gradeCode);
        if (config != null && config.chat_font_change_color != null && config.chat_font_change_color.isOpen()) {
            try {
                return config.chat_font_change_color.getColor();
            } catch (Exception e) {
                LivingLog.error("VipMemberManager", e.getMessage());
                return defaultColor;
            }
        }

        return defaultColor;
    }

    /**
     * Returns null for an empty code, a grade without an open gift_broadcast, or a miss on both
     * memory and disk. The miss queues a download, so a later call can find the file.
     */
    public Drawable getGiftBroadcastDrawable(String gradeCode) {
        if (TextUtils.isEmpty(gradeCode)) return null;
        VipMemberPrivilegeConfig config = getPrivilegeConfig(gradeCode);
        Drawable drawable = null;
        if (config != null && config.gift_broadcast != null && config.gift_broadcast.isOpen()) {
            // get from cache (memory cache)
            drawable = giftBroadcastCache.get(gradeCode);
            if (drawable != null) {
                // The cache keeps one drawable per grade; each caller gets a new drawable from its
                // constant state.
                return drawable.getConstantState().newDrawable();
            }

            // get from disk cache
            String file = FileUtilsLite.getVipGiftBroadcastDir() + gradeCode + ".png";
            if (FileUtilsLite.fileExists(file)) {
                drawable = BitmapUtilsLite.loadNinePatchDrawable(file);
                if (drawable != null) {
                    giftBroadcastCache.put(gradeCode, drawable);
                }
                // If the file exists but fails to load, null is returned and nothing is queued, so
                // a bad file is not fetched again here.
                return drawable;
            }
            if (config.gift_broadcast != null && !TextUtils.isEmpty(config.gift_broadcast.getResourceUrl())) {
                VipMemberPrivilegeDownloadItem downloadItem =
                        new VipMemberPrivilegeDownloadItem(gradeCode, VipMemberResourceType.GIFT_BROADCAST
                                , config.gift_broadcast.getResourceUrl());
                synchronized (this) { downloadQueue.add(downloadItem); }
                // Queues the missing resource and starts the queue at once, so a miss triggers a
                // download without waiting for loadNext.
                processDownloadQueue();
            }
        }
        return drawable;
    }

    /**
     * Only an open medal privilege is served. A disk hit is put into medalCache so later calls
     * skip the file.
     */
    public Bitmap getMedalBitmap(String gradeCode) {
        VipMemberPrivilegeConfig config = getPrivilegeConfig(gradeCode);
        if (config != null && config.medal != null && config.medal.isOpen()) {
            // get from cache (memory cache)
            Bitmap bitmap = medalCache.get(gradeCode);
            if (bitmap != null) {
                return bitmap;
            }

            // get from disk cache
            String file = FileUtilsLite.getVipMedalDir() + gradeCode + ".png";
            if (FileUtilsLite.fileExists(file)) {
                bitmap = BitmapUtilsLite.loadBitmapFromFilePath(file);
            }
            if (bitmap != null) {
                medalCache.put(gradeCode, bitmap);
                return bitmap;
            }
            // Each miss queues another item, so several calls before the file lands queue the same
            // URL several times.
            if (bitmap == null && !TextUtils.isEmpty(config.medal.getResourceUrl())) {
                VipMemberPrivilegeDownloadItem downloadItem =
                        new VipMemberPrivilegeDownloadItem(gradeCode, VipMemberResourceType.MEDAL
                                , config.medal.getResourceUrl());
                synchronized (this) { downloadQueue.add(downloadItem); }
                processDownloadQueue();
            }
        }
        return null;
    }

    /**
     * An empty code falls back to "middle_r". When levelInfoMap is still empty, a list request
     * starts, but it is asynchronous, so this call returns "".
     */
    public String getLevelIcon(String levelCode) {
        if (TextUtils.isEmpty(levelCode)) {
            levelCode = "middle_r";
        }
        if (levelInfoMap.isEmpty()) {
            loadLevelList(null);
        }
        VipMemberLevelInfo levelInfo = levelInfoMap.get(levelCode);
        if (levelInfo != null) {
            return levelInfo.levelIcon;
        }

        return "";
    }


    /**
     * Answers at once when the code is cached; otherwise it waits for a level list request. If one
     * is already running, loadLevelList returns at once, and this callBack is neither kept nor
     * called. callBack must not be null: both branches call it without checking.
     */
    public void getLevelInfo(String levelCode, final VipMemberLevelInfoCallBack callBack) {
        if (TextUtils.isEmpty(levelCode)) {
            levelCode = "middle_r";
        }
        VipMemberLevelInfo levelInfo = levelInfoMap.get(levelCode);
        if (levelInfo == null){
            final String key = levelCode;
            loadLevelList(new VipMemberLevelListCallBack() {
                @Override
                public void onSuccess() {
                    // Looks up by the code captured before the request, so a list without that
                    // code gives onResult(null).
                    callBack.onResult(levelInfoMap.get(key));
                }
            });
        }else{
            callBack.onResult(levelInfo);
        }
    }

    /**
     * 神秘人特权icon地址
     * */
    public String getMysteryManIcon(String gradeCode) {
        VipMemberPrivilegeConfig config = getPrivilegeConfig(gradeCode);
        return config != null && config.mystery_man != null && config.mystery_man.isOpen() ? config.mystery_man.getIcon() : "";
    }

    /**
     * 神秘人显示文本
     * */
    public String getMysteryManText(String gradeCode) {
        VipMemberPrivilegeConfig config = getPrivilegeConfig(gradeCode);
        return config != null && config.mystery_man != null && config.mystery_man.isOpen() ? config.mystery_man.getText() : "";
    }

    /**
     * Checks memory and disk before reading any config, and does not check nameplate.isOpen. The
     * config is read only to find the URL on a miss.
     */
    public Bitmap getNameplateBitmap(String gradeCode) {
        if (TextUtils.isEmpty(gradeCode)){
            return null;
        }
        // get from cache (memory cache)
        Bitmap bitmap = nameplateCache.get(gradeCode);
        if (bitmap != null) {
            return bitmap;
        }

        // get from disk cache
        String file = FileUtilsLite.getVipNameplateDir() + gradeCode + ".png";
        if (FileUtilsLite.fileExists(file)) {
            bitmap = BitmapUtilsLite.loadBitmapFromFilePath(file);
        }

        LogManagerLite.getInstance().log("VipMemberManager", "getNameplate() gradeCode : " + gradeCode
                + " bitmap : " + bitmap + " filePath : " + file);

        if (bitmap != null) {
            nameplateCache.put(gradeCode, bitmap);
            return bitmap;
        }
        // download
        if (bitmap == null) {
            // get url from config
            VipMemberPrivilegeConfig config = getPrivilegeConfig(gradeCode);
            // With no config or no URL, null is returned and nothing is queued.
            if (config != null && config.nameplate != null &&
                    !TextUtils.isEmpty(config.nameplate.getResourceUrl())) {
                VipMemberPrivilegeDownloadItem downloadItem =
                        new VipMemberPrivilegeDownloadItem(gradeCode
                                , VipMemberResourceType.NAMEPLATE, config.nameplate.getResourceUrl());
                synchronized (this) { downloadQueue.add(downloadItem); }
                processDownloadQueue();
            }
        }
        return null;
    }

    /**
     * 铭牌资源地址
     * */
    public String getNameplateUrl(String nameplate) {
        // An empty code gives null, while a known grade with nameplate closed gives "".
        if (TextUtils.isEmpty(nameplate)) return null;
        VipMemberPrivilegeConfig config = getPrivilegeConfig(nameplate);
        return config != null && config.nameplate != null &&  config.nameplate.isOpen() ? config.nameplate.getResourceUrl() : "";
    }

    /**
     * 昵称高亮颜色
     * */
    public int getNicknameHighlightColor(String userInfoVip) {
        int defaultColor = AppEnvLite.getContext().getResources().getColor(R.color.vip_nickname_default_color);
        return getNicknameColorOrDefault(userInfoVip, defaultColor);
    }

    /**
     * An empty code returns the caller's default without a config lookup. A colour that parseColor
     * rejects also falls back to it.
     */
    public int getNicknameColorOrDefault(String userInfoVip, int defaultColor) {
        if (TextUtils.isEmpty(userInfoVip)) return defaultColor;
        VipMemberPrivilegeConfig config = getPrivilegeConfig(userInfoVip);
        if (config != null && config.nickname_highlight_color != null && config.nickname_highlight_color.isOpen()) {
            try {
                return Color.parseColor(config.nickname_highlight_color.getColor());
            } catch (Exception e) {
                LivingLog.error("VipMemberManager", e.getMessage());
                return defaultColor;
            }
        } else {
            return defaultColor;
        }
    }

    /**
     * 昵称高亮颜色的字符串
     * */
    public String getNicknameHighlightColorString(String userInfoVip) {
        // The string form does not parse the colour. Only an empty code, a missing config or a
        // closed privilege yields the default.
        String defaultColor = "#FFE494";
        if (TextUtils.isEmpty(userInfoVip)) return defaultColor;
        VipMemberPrivilegeConfig config = getPrivilegeConfig(userInfoVip);
        if (config != null && config.nickname_highlight_color != null && config.nickname_highlight_color.isOpen()) {
            try {
                return config.nickname_highlight_color.getColor();
            } catch (Exception e) {
                LivingLog.error("VipMemberManager", e.getMessage());
                return defaultColor;
            }
        } else {
            return defaultColor;
        }
    }

    // The game room (GameBase) asks these of the viewer's noble level (1 for the first of levelCodes).
    private VipMemberPrivilegeConfig configOfLevel(int level) {
        // Levels outside 1 to levelCodes.length give null. Example: level 2 reads "big_r", while
        // level 0 or 4 gives null.
        return level >= 1 && level <= levelCodes.length ? getPrivilegeConfig(levelCodes[level - 1]) : null;
    }

    /** Whether the level's grade may enter rooms unseen (its low_access privilege is open). */
    public boolean canInvisible(int level) {
        VipMemberPrivilegeConfig config = configOfLevel(level);
        return config != null && config.low_access != null && config.low_access.isOpen();
    }

    /** Whether the level's grade may be online as a mystery man. */
    public boolean canMystery(int level) {
        VipMemberPrivilegeConfig config = configOfLevel(level);
        return config != null && config.mystery_man != null && config.mystery_man.isOpen();
    }

    /** Whether the member grade has a privilege config (a grade the app knows). */
    public boolean hasPrivilege(String gradeCode) {
        // Also true for a grade whose stored config is non-null but has every privilege closed.
        return !TextUtils.isEmpty(gradeCode) && getPrivilegeConfig(gradeCode) != null;
    }
}
