package com.bralefen.bar.manager;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.engine.logfile.ZipUtils;
import com.hjy.http.download.DownloadConfiguration;
import com.hjy.http.download.DownloadManager;
import com.hjy.http.download.FileDownloadInfo;
import com.hjy.http.download.FileDownloadTask;
import com.hjy.http.download.listener.OnDownloadProgressListener;
import com.hjy.http.download.listener.OnDownloadingListener;
import com.bralefen.bar.BarConstant;
import com.bralefen.bar.bean.BarConfig;
import com.bralefen.bar.bean.BarList;
import com.bralefen.bar.bean.UserConfig;
import com.bralefen.bar.message.BarResourceLock;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.png.CheckPngManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MD5FileUtil;
import com.bralefen.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class BarResManager {
    /**
     * Volatile so that getInstance's double-checked locking never hands out a half-built instance.
     */
    private volatile static BarResManager instance;
    /**
     * Created on the first config response in onAsyncResponse, with resRoot as its cache folder;
     * every queued BarDownloadTask calls it, so tasks only run after that response.
     */
    private volatile DownloadManager downloadManager;

    public static final String POSTER_KEY = "bar_preload_poster";
    public static final int CODE_CANCELLED = 525;
    /**
     * Reported by onDownloadFailed for any error code other than 3, and by refreshVoice when the
     * user config fails to load.
     */
    public static final int CODE_DOWNLOAD_ERROR = 51;
    /**
     * Reported by onDownloadFailed when the download manager gives error code 3.
     */
    public static final int CODE_STORAGE_ERROR = 649;

    /**
     * Reported when a download arrived but could not be unzipped, or its zip was missing after the
     * rename.
     */
    public static final int CODE_COMPLETE_ERROR = 644;


    private static final String TAG = "BarResManager";

    /**
     * Every resource folder and file path in this class is built by appending names to this root.
     */
    public final static String resRoot = FileUtilsLite.BarResFolder.getPath();

    private final String barResDir = resRoot + "bar_res" + File.separator;

    /**
     * Not final: preloadBar replaces it with the folder named by the config's bar filename, and
     * the scene image getters read whatever value it holds at call time.
     */
    private String pepperBarDir = barResDir + "pepper_bar" + File.separator;

    //bar version
    private final String sceneVersionKey = "bar_scene_version";

    //virtual
    private final String virtualDir = resRoot + "virtual" + File.separator;
    private final String virtualVersionKey = "bar_virtual_version";

    //cheers
    private final String cheersDir = resRoot + "cheers" + File.separator;
    /**
     * Replaced by preloadCheers from the config's filename; getCheersAnimation lists its files as
     * animation frames.
     */
    private String cheersDirCurrent = cheersDir + "cheers" + File.separator;
    private final String cheersVersionKey = "bar_cheers_version";

    //voice
    private final String voiceVersionKey = "bar_voice_version";
    private final String voiceDir = resRoot + "voice" + File.separator;
    /**
     * Replaced by preloadVoice from the acoustics filename; getAcousticsFile and getAcousticsPath
     * build their paths from it.
     */
    private String voiceSubDir = voiceDir + "voice" + File.separator;
    /**
     * Shared by the user voice file name in refreshVoice and by getVoiceFile, so both resolve to
     * the same voice_ file in voiceDir.
     */
    private final String voicePrefix = "voice_";

    /**
     * Serves both as the saved music file name under musicDir and as the pending entry's name, so
     * a new music download replaces the old file.
     */
    private final String musicKey = "bar_music";
    public final static String musicDir = resRoot + "music" + File.separator;

    //face effect
    private final String effectVersionKey = "bar_effect_version";
    /**
     * Face effects and mengyan both unzip into this same folder; they differ only in their version
     * preference keys.
     */
    private final String effectDir = FileUtilsLite.getFaceEffDir();

    private final String mengyanVersionKey = "bar_mengyan_version";
    private final String mengyanDir = FileUtilsLite.getFaceEffDir();

    /**
     * Filled by loadDrunkSounds from the config's count and read by randomDrunkSound.
     */
    private List<String> drunkSoundNames = new ArrayList<>();


    /**
     * Fixed path the poster download overwrites; the POSTER_KEY preference records which url it
     * came from.
     */
    public final static String posterPath = resRoot + POSTER_KEY;


    /**
     * Guards the check-then-add on pendingFiles and the finished-count comparison; the lists
     * themselves are copy-on-write, so iteration stays valid while other threads add or remove.
     */
    private final Object lock = new Object();
    //待下载队列
    private final CopyOnWriteArrayList<FileInfo> pendingFiles = new CopyOnWriteArrayList<>();

    //完成的队列
    private final CopyOnWriteArrayList<FileInfo> finishedFiles = new CopyOnWriteArrayList<>();

    /**
     * True from the start of a round in startDownload until every pending file finishes, a
     * download fails or nothing needs downloading.
     */
    private volatile boolean downloading;
    /**
     * Set only when a round completed, either by downloading everything or by finding nothing to
     * download.
     */
    private volatile boolean finished;

    /**
     * Sorted ascending when the config arrives; getStageIndex and the MAX_STAGE update rely on
     * that order.
     */
    private List<Integer> stages;
    private List<Integer> relations;
    private List<BarConfig.Mengyan> mengyanList;
    private List<BarConfig.Mengyan> defaultMengyanList;
    private List<BarConfig.Effect> effectList;
    private List<BarConfig.Effect> defaultEffectList;
    private List<BarConfig.Virtual> virtualList;
    private List<String> topicList;
    /**
     * Non-null only after a config with an acoustics section arrives; getAcousticsFile returns
     * null until then.
     */
    private BarConfig.Voice acoustics;
    private String contentGuide;
    private List<BarConfig.VoiceGuide> voiceGuides;
    private BarConfig.UnLock unlockConfig;
    private BarConfig.Button buttonConfig;
    /**
     * Zero until a config arrives.
     */
    private int starPayment;
    List<BarConfig.Wine> wineList;
    /**
     * Created in startDownload when null and dropped by reset(); callbacks that find it null drop
     * their result.
     */
    private DownloadMerge downloadMerge;

    /**
     * Joins two asynchronous results: the bar config (ok, hasChanges) and the user config
     * (configReady, voiceChanged). Whichever arrives second runs the queued tasks; a failure on
     * either side is reported through onError with the given code.
     */
    class DownloadMerge {
        /**
         * Each id both names the side calling dispatch and marks each BarDownloadTask, so the
         * silent voice path can pick out voice tasks.
         */
        private static final int TASK_VOICE = 322;
        private static final int TASK_RES = 220;
        boolean configReady;
        boolean ok;
        boolean hasChanges;
        boolean voiceChanged;
        /**
         * Written from startDownload's parameter when the config arrives; dispatch decides by its
         * own silent parameter instead.
         */
        boolean silent = false;
        /**
         * The same list object as downloadTasks, so tasks added after construction are run too.
         */
        private final List<? extends BarDownloadTask> tasks;

        DownloadMerge(List<? extends BarDownloadTask> tasks) {
            this.tasks = tasks;
        }

        /**
         * Order of arrival does not matter: the resource side runs tasks only if configReady is
         * already set, the voice side only if ok is already set, and the other call then does
         * nothing.
         */
        private void dispatch(int code, int taskId, boolean silent) {
            switch (taskId) {
                case TASK_RES: // download res
                    // The config request failed, so the round ends and the listener gets the
                    // request's error number.
                    if (!ok) {
                        downloading = false;
                        finished = false;
                        if (downloadListener != null) {
                            downloadListener.onError(code);
                        }
                    } else if (configReady) {
                        // Either side changed, so every queued task runs, voice and resource
                        // alike.
                        if (hasChanges || voiceChanged) {
                            // 执行整个队列
                            finished = false;
                            downloading = true;
                            for (BarDownloadTask t : tasks) {
                                if (t == null) {
                                    continue;
                                }
                                t.run();
                            }
                        } else {
                            // Nothing needed downloading; onFinish(false) is posted to the UI
                            // thread and the flags mark the round done.
                            finished = true;
                            downloading = false;
                            JobWorker.submitOnUiThread(new JobWorker.Task<Void>() {
                                @Override
                                public void onComplete(Void data) {
                                    if (downloadListener != null) {
                                        downloadListener.onFinish(false);
                                    }
                                }
                            });
                        }
                    }
                    break;
                case TASK_VOICE: // download voice
                    // The user config failed to load, so the round ends with the given code.
                    if (!configReady) {
                        downloading = false;
                        finished = false;
                        if (downloadListener != null) {
                            downloadListener.onError(code);
                        }
                    } else if (ok) {
                        if (hasChanges || voiceChanged) {
                            for (BarDownloadTask t : tasks) {
                                if (t == null) {
                                    continue;
                                }
                                // In silent mode only voice tasks run, so a repeat call while a
                                // round is active adds downloads for the voice file without
                                // re-adding the resource downloads already in the list.
                                if (silent) {
                                    if (t.getTaskId() == TASK_VOICE) {
                                        t.run();
                                    }
                                } else {
                                    t.run();
                                }
                            }
                            finished = false;
                            downloading = true;
                        } else {
                            finished = true;
                            downloading = false;
                            JobWorker.submitOnUiThread(new JobWorker.Task<Void>() {
                                @Override
                                public void onComplete(Void data) {
                                    if (downloadListener != null) {
                                        downloadListener.onFinish(false);
                                    }
                                }
                            });
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private List<BarDownloadTask> downloadTasks;
    private CopyOnWriteArrayList<BarConfig.Mengyan> mengyanResult = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<BarConfig.Effect> effectResult = new CopyOnWriteArrayList<>();

    private final String imageSuffix = "@3x.png";
    private volatile DownloadStateListener downloadListener;
    private String sessionId = "";
    private String roomId = "";
    private String guestId = "";


    /**
     * Fills the emoji list once, so randomEmoji always has entries to pick from.
     */
    private BarResManager() {
        initEmojis();
    }

    /**
     * Double-checked locking: the unsynchronized check avoids the lock after the instance exists,
     * and the second check inside stops two threads from each creating one.
     */
    public static BarResManager getInstance() {
        if (instance == null) {
            synchronized (BarResManager.class) {
                if (instance == null) {
                    instance = new BarResManager();
                }
            }
        }
        return instance;
    }


    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * The downloaded background image of the lobby's secret question card. The bar's configuration
     * (BarConfig) names none, so there is none and the card keeps its layout's background.
     */
    public String getSecretCreateBgUrl() {
        return null;
    }

    /** Whether the settings sheet offers the bar's instructions: a preference of its name, off until set. */
    public boolean isExplainEnabled() {
        return PreferenceManagerLite.getBooleanPref("bar_explain_enabled", false);
    }

    public String getContentGuide() {
        return contentGuide;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setGuestId(String guestId) {
        this.guestId = guestId;
    }

    /**
     * Starts a round: under this object's lock it either joins the active round or resets the
     * flags, then requests the bar config for barId (null is sent as it is) and, unless silent,
     * the user config as well. Results arrive in onAsyncResponse and refreshVoice, which queue
     * tasks and meet in DownloadMerge.dispatch. The listener passed here replaces any earlier one
     * and gets progress, onFinish or onError.
     */
    public void startDownload(@Nullable final String barId,
                              final boolean silent,
                              @NotNull DownloadStateListener listener) {
        synchronized (this) {
            LogManagerLite.getInstance().log("barlive", "downloadresifNeed = " + downloading + " - " + pendingFiles.size());
            // A round is active: the new listener takes over, and if nothing is pending and the
            // config has arrived it is told onFinish(false) at once.
            if (downloading) {
                // Despite the annotation a null listener is tolerated and keeps the previous one.
                if (listener != null) {
                    downloadListener = listener;
                }
                // Nothing is pending once the config has arrived, so the round counts as done and
                // the new listener gets onFinish(false).
                if (pendingFiles.isEmpty() && (downloadMerge == null || downloadMerge.ok)) {
                    if (downloadListener != null) {
                        downloadListener.onFinish(false);
                    }
                    downloading = false;
                    finished = true;
                } else {
                    // Gives the new listener the current overall percentage straight away.
                    updateProgress();
                }

                // A visible caller reloads the user config; refreshVoice dispatches in silent
                // mode, so only voice tasks get run.
                if (!silent) {
                    refreshVoice(downloadMerge, downloadTasks, true);
                }
                return;
            }
            downloading = true;
            downloadListener = listener;

            // The task list survives rounds; only reset() clears it.
            if (downloadTasks == null) {
                downloadTasks = new ArrayList<>();
            }
            if (downloadMerge == null) {
                downloadMerge = new DownloadMerge(downloadTasks);
            }
            // Marks the config as not yet arrived for this round, so a voice-side dispatch before
            // the response waits instead of running tasks.
            downloadMerge.ok = false;
            finished = false;
        }
        //先下载配置文件
        ModelRequestListener<BarConfig> modelRequestListener = new ModelRequestListener<BarConfig>() {

            // Checks every resource against the new config, queueing downloads but starting none,
            // then posts the merge update to the main looper so dispatch runs there.
            @Override
            public void onAsyncResponse(BarConfig b) {
                // These fields replace the previous config's values, including with null when the
                // response lacks a section; the getters below read them.
                wineList = b.wine;
                stages = b.stage;
                if (stages != null) {
                    // Sorted in place; the list is also what getStageIndex and getVirtualPaths
                    // iterate.
                    Collections.sort(stages);
                }
                // Stages are sorted ascending, so the last element is the highest threshold. A
                // null or empty list keeps the previous MAX_STAGE.
                BarConstant.MAX_STAGE = stages == null || stages.isEmpty() ? BarConstant.MAX_STAGE : stages.get(stages.size() - 1);

                // Called after MAX_STAGE changes so BarStateManager can refresh with the new
                // threshold.
                BarStateManager.getInstance().refreshOnUi();


                relations = b.relation;
                mengyanList = b.mengyan;
                defaultMengyanList = b.default_mengyan;
                virtualList = b.virtual;
                topicList = b.topics;
                effectList = b.effect;
                defaultEffectList = b.default_effect;
                unlockConfig = b.unlock;
                buttonConfig = b.button;
                acoustics = b.acoustics;
                // An empty guide keeps the text from an earlier config rather than clearing it.
                if (!TextUtils.isEmpty(b.content_guide)) {
                    contentGuide = b.content_guide;
                }
                voiceGuides = b.voice_guide;
                starPayment = b.star_payment;
                loadDrunkSounds(b.acoustics_drunk_num);

                // Created once; later rounds reuse the same manager.
                if (downloadManager == null) {
                    downloadManager = new DownloadManager();
                    DownloadConfiguration config = new DownloadConfiguration.Builder(AppEnvLite.getContext())
                            .setCacheDir(new File(resRoot))
                            .build();
                    downloadManager.init(config);
                }
                // The folders must exist before checkAndUnzip tests and unzips into them.
                FileUtilsLite.createDirIfAbsent(barResDir);
                FileUtilsLite.createDirIfAbsent(cheersDir);
                FileUtilsLite.createDirIfAbsent(musicDir);
                FileUtilsLite.createDirIfAbsent(virtualDir);
                FileUtilsLite.createDirIfAbsent(voiceDir);

                // Each preload returns true when it queued a download; the non-short-circuit |=
                // runs every preload even after one has returned true.
                boolean changed = preloadBar(b);
                changed |= preloadCheers(b);
                changed |= preloadMusic(b);
                changed |= preloadVoice(b);
                changed |= preloadVirtual(b);
                changed |= preloadDefaultEffect(b);
                changed |= preloadEffect();
                changed |= preloadDefaultMengyan(b);
                changed |= preloadFaceu();

                // Copied into an effectively final local for the Runnable.
                final boolean resourcesUpdated = changed;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // reset() may have dropped the merge meanwhile; the result is then
                        // discarded.
                        if (downloadMerge != null) {
                            downloadMerge.ok = true;
                            downloadMerge.hasChanges = resourcesUpdated;
                            downloadMerge.silent = silent;
                            downloadMerge.dispatch(0, DownloadMerge.TASK_RES, false);
                        }
                    }
                });

            }

            // Re-checks the mengyan the user selected, from the id, url and md5 saved in
            // preferences; skipped unless all three are set. Both version strings are empty, so
            // they always match: an existing folder is kept unless it is empty or lacks its check
            // file, and nothing is saved as a version.
            private boolean preloadFaceu() {
                String faceuId = PreferenceManagerLite.getString("bar_select_faceu");
                String faceuUrl = PreferenceManagerLite.getString("bar_select_faceu_url");
                String faceuMd5 = PreferenceManagerLite.getString("bar_select_faceu_md5");
                if (TextUtils.isEmpty(faceuId) || TextUtils.isEmpty(faceuUrl) || TextUtils.isEmpty(faceuMd5)) {
                    return false;
                }
                boolean abn = checkAndUnzip(faceuId, new VersionCallBack() {
                    @Override
                    public String getVersion() {
                        return "";
                    }

                    @Override
                    public void saveVersion() {

                    }
                }, "", mengyanDir + faceuId, mengyanDir, resRoot, faceuMd5, faceuUrl, true, true);
                // checkAndUnzip returns false only when it queued a download, so the negation
                // means changed.
                return !abn;
            }

            // Same as preloadFaceu, for the selected face effect and its preferences, unzipping
            // into effectDir.
            private boolean preloadEffect() {
                String effectId = PreferenceManagerLite.getString("bar_select_effect");
                String effectUrl = PreferenceManagerLite.getString("bar_select_effect_url");
                String effectMd5 = PreferenceManagerLite.getString("bar_select_effect_md5");
                if (TextUtils.isEmpty(effectId) || TextUtils.isEmpty(effectUrl) || TextUtils.isEmpty(effectMd5)) {
                    return false;
                }
                boolean bn = checkAndUnzip(effectId, new VersionCallBack() {
                    @Override
                    public String getVersion() {
                        return "";
                    }

                    @Override
                    public void saveVersion() {

                    }
                }, "", effectDir + effectId, effectDir, resRoot, effectMd5, effectUrl, true, true);
                return !bn;
            }

            // Example: version 5 and filename pepper_bar give the folder barResDir/pepper_bar/ and
            // the cached zip resRoot + bar_5.zip; a stored scene version other than 5 deletes the
            // folder and re-fetches. pepperBarDir is updated before the check, so image paths
            // follow the new folder even while it downloads.
            private boolean preloadBar(final BarConfig b) {
                if (b.bar != null) {
                    // The name doubles as the zip's base name and the pending entry, so each
                    // version has its own zip and two rounds for the same version share one
                    // pending entry.
                    boolean abn = checkAndUnzip("bar_" + b.bar.version, new VersionCallBack() {
                        @Override
                        public String getVersion() {
                            return PreferenceManagerLite.getString(sceneVersionKey);
                        }

                        @Override
                        public void saveVersion() {
                            PreferenceManagerLite.putStringPref(sceneVersionKey, b.bar.version);

                        }
                    }, b.bar.version, pepperBarDir = resolveResDir(barResDir, b.bar.filename, pepperBarDir), barResDir, resRoot, b.bar.md5, b.bar.resource, false, false);
                    return !abn;
                }
                return true;
            }

            // Same scheme as preloadBar for the cheers frames, with its own version key and folder
            // under cheersDir.
            private boolean preloadCheers(final BarConfig b) {
                if (b.cheers != null) {
                    boolean abn = checkAndUnzip("cheers_" + b.cheers.version, new VersionCallBack() {
                        @Override
                        public String getVersion() {
                            return PreferenceManagerLite.getString(cheersVersionKey);
                        }

                        @Override
                        public void saveVersion() {
                            PreferenceManagerLite.putStringPref(cheersVersionKey, b.cheers.version);
                        }
                    }, b.cheers.version, cheersDirCurrent = resolveResDir(cheersDir, b.cheers.filename, cheersDirCurrent), cheersDir, resRoot, b.cheers.md5, b.cheers.resource, false, false);
                    return !abn;
                }
                return true;
            }


            // Zips live in the face-effect folder itself, the files must carry their check file,
            // and downloaded zips are copied there.
            private boolean preloadDefaultMengyan(BarConfig b) {
                return preloadResources(b.default_mengyan, "", mengyanDir, mengyanDir, mengyanVersionKey, true, true);
            }

            private boolean preloadDefaultEffect(BarConfig b) {
                return preloadResources(b.default_effect, "", effectDir, effectDir, effectVersionKey, true, true);
            }

            private boolean preloadVirtual(BarConfig b) {
                // Virtual figures keep their zips in resRoot and are named virtual_ plus their id.
                return preloadResources(b.virtual, "virtual_", virtualDir, resRoot, virtualVersionKey, false, false);
            }

            // Versions of a whole list are stored as one JSON object under versionKey, keyed by
            // item id. Example: stored {"a1":"3"} and an item a1 at version 4 differ, so its
            // folder is deleted and a download queued; once unzipped, saveVersion writes
            // {"a1":"4"}. Returns true if any item was queued; a null or empty list returns false.
            boolean preloadResources(final List<? extends BarConfig.Resource> list, String namePrefix, final String unzipPath, final String zipPath, final String versionKey, boolean move, boolean checkFile) {
                if (list == null || list.isEmpty()) {
                    return false;
                }
                boolean changed = false;
                String localString = PreferenceManagerLite.getString(versionKey);
                // Seeds an empty object so the first parse succeeds on a fresh install.
                if (TextUtils.isEmpty(localString)) {
                    localString = "{}";
                    PreferenceManagerLite.putStringPref(versionKey, "{}");
                }
                JSONObject jsonObject = null;
                for (final BarConfig.Resource virtual : list) {
                    // A non-empty number replaces the id on the config object itself, so later
                    // lookups by id in these lists see the number.
                    virtual.id = TextUtils.isEmpty(virtual.number) ? virtual.id : virtual.number;
                    try {
                        // Parsed once and shared by every item's callback; each saveVersion writes
                        // the whole object back, so versions saved for earlier items persist.
                        if (jsonObject == null) {
                            jsonObject = new JSONObject(localString);
                        }
                        final String currentVersion = jsonObject.optString(virtual.id);
                        final JSONObject json = jsonObject;

                        boolean unzip = checkAndUnzip(namePrefix + virtual.id, new VersionCallBack() {
                            @Override
                            public String getVersion() {
                                return currentVersion;
                            }

                            @Override
                            public void saveVersion() {
                                try {
                                    json.put(virtual.id, virtual.version);
                                    PreferenceManagerLite.putStringPref(versionKey, json.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }, virtual.version, unzipPath + virtual.id, unzipPath, zipPath, virtual.md5, virtual.resource, move, checkFile);

                        changed |= !unzip;
                    } catch (JSONException e) {
                        // stored versions can't be parsed: skip this entry
                    }
                }
                return changed;
            }

            // Returns true when the resource is usable without downloading (kept or unzipped from
            // a cached zip) or skipped, and false once a download is queued. Files live at
            // resFile, the zip at zipPath + fileName + .zip; callBack supplies the stored version
            // and saves the new one after an unzip.
            private boolean checkAndUnzip(final String fileName,
                                          final VersionCallBack callBack,
                                          String version,
                                          String resFile,
                                          String unzipPath,
                                          String zipPath,
                                          String md5,
                                          String resourceUrl,
                                          boolean moveToTarget,
                                          boolean checkPng) {

                // Canonical paths must stay inside their base folders; otherwise nothing is
                // deleted, queued or counted as changed.
                if (!isInsideDir(unzipPath, resFile) || !isInsideDir(zipPath, zipPath + fileName + ".zip")) {
                    LogManagerLite.getInstance().write("Bar res skipped, path outside resource folder: " + fileName);
                    return true;
                }
                final FileInfo info = new FileInfo();
                info.name = fileName;
                final String currentVersion = callBack.getVersion();
                File file = new File(resFile);
                boolean needDownload = false;
                boolean fileExist = FileUtilsLite.fileExists(file.getAbsolutePath());
                boolean canUnzip = TextUtils.equals(currentVersion, version);
                // Present with a different version: delete and download. Same version: keep a
                // non-empty folder, unless checkPng is set and its check file is missing. An empty
                // folder or a plain file is deleted and fetched again; an absent resource is
                // fetched.
                if (fileExist) {
                    if (!canUnzip) {
                        FileUtilsLite.deleteRecursive(file);
                        needDownload = true;
                    } else {
                        if (file.isDirectory()) {
                            File[] filesList = file.listFiles();
                            if (filesList != null && filesList.length > 0) {
                                if (!checkPng) {
                                    needDownload = false;
                                } else {
                                    // The check file's name comes from CheckPngManager; a folder
                                    // without it counts as incomplete.
                                    String fileName1 = CheckPngManager.getCheckFileName(resFile);
                                    File file2 = new File(resFile + File.separator + fileName1);
                                    if (!file2.isFile()) {
                                        needDownload = true;
                                        FileUtilsLite.deleteRecursive(file);
                                    }
                                }
                            } else {
                                needDownload = true;
                                FileUtilsLite.deleteRecursive(file);
                            }
                        } else {
                            FileUtilsLite.deleteRecursive(file);
                            needDownload = true;
                        }
                    }
                } else {
                    needDownload = true;
                }
                if (!needDownload) {
                    return true;
                }
                // Before downloading, a zip already on disk is reused if its MD5 matches the
                // config; the version is saved only when it changed, since a matching version is
                // already stored.
                String zip = zipPath + info.name + ".zip";
                if (FileUtilsLite.fileExists(zip)) {
                    try {
                        String fileMd5 = MD5FileUtil.getFileMd5(new File(zip));
                        if (fileMd5.equals(md5)) {
                            ZipUtils.unzip(zip, unzipPath);
                            if (!canUnzip) {
                                callBack.saveVersion();
                            }
                            return true;
                        } else {
                            // A zip with the wrong MD5 is deleted and a fresh download queued
                            // below.
                            FileUtilsLite.deleteRecursive(zip);
                        }
                    } catch (Exception e) {
                        LogManagerLite.getInstance().write("Bar res unzip exception when unzip exist  : zipResPath: " + zip + " exception: " + e.getMessage());
                    }
                }
                enqueueDownload(fileName, callBack, resFile, unzipPath, resourceUrl, moveToTarget, info);
                return false;

            }


            // Adds the name to pendingFiles and a resource task to downloadTasks without starting
            // it; DownloadMerge.dispatch runs the task later. The listener unzips into unzipPath
            // from the resRoot cache and saves the version on success.
            private void enqueueDownload(final String fileName,
                                         final VersionCallBack callBack,
                                         final String resFile,
                                         final String unzipPath,
                                         final String resourceUrl,
                                         final boolean moveToTarget,
                                         final FileInfo info) {
                synchronized (lock) {
                    // FileInfo equality is by name, so a second request for the same file adds no
                    // second task and the pending count stays equal to the number of real
                    // downloads.
                    if (pendingFiles.contains(info)) {
                        return;
                    }
                    pendingFiles.add(info);
                }
                downloadTasks.add(new BarDownloadTask(DownloadMerge.TASK_RES) {
                    @Override
                    public void run() {
                        LivingLog.d("barpreload");
                        LivingLog.log("barpreload", "add download = " + info.name);
                        downloadManager.addDownloadTask(3, fileName, resourceUrl, null, 10, new InternalDownloadListener(callBack, resRoot, unzipPath, resFile, true, moveToTarget), new InternalProgressListener());
                    }
                });
            }

            // Same scheme as preloadBar for the acoustics pack, named voice_ plus its version and
            // unzipped into voiceSubDir.
            private boolean preloadVoice(final BarConfig b) {
                if (b.acoustics != null) {
                    boolean abn = checkAndUnzip("voice_" + b.acoustics.version, new VersionCallBack() {
                        @Override
                        public String getVersion() {
                            return PreferenceManagerLite.getString(voiceVersionKey);
                        }

                        @Override
                        public void saveVersion() {
                            PreferenceManagerLite.putStringPref(voiceVersionKey, b.acoustics.version);
                        }
                    }, b.acoustics.version, voiceSubDir = resolveResDir(voiceDir, b.acoustics.filename, voiceSubDir), voiceDir, resRoot, b.acoustics.md5, b.acoustics.resource, false, false);
                    return !abn;
                }
                return true;
            }

            // Music is one plain file, checked by MD5 rather than version. Missing: queue and
            // return true; present with the config's MD5: return false; different: queue, delete
            // the old file now and return true. A hashing exception returns false, and a null
            // music section returns false.
            private boolean preloadMusic(final BarConfig b) {
                if (b.music != null) {
                    final FileInfo info = new FileInfo();
                    info.name = musicKey;
                    String musicSavePath = musicDir + info.name;
                    boolean musicDirExist = FileUtilsLite.fileExists(musicSavePath);
                    if (!musicDirExist) {

                        // A name already pending counts as changed without queueing again.
                        synchronized (lock) {
                            if (pendingFiles.contains(info)) {
                                return true;
                            }
                            pendingFiles.add(info);
                        }
                        downloadTasks.add(new BarDownloadTask(DownloadMerge.TASK_RES) {
                            @Override
                            public void run() {
                                downloadManager.addDownloadTask(3, info.name, b.music.resource, null, 10, new InternalDownloadListener(null, resRoot, musicDir, "", false, false), new InternalProgressListener());
                            }
                        });

                        return true;
                    }
                    try {

                        String musicFileName = MD5FileUtil.getFileMd5(new File(musicSavePath));

                        if (TextUtils.equals(musicFileName, b.music.md5)) {
                            return false;
                        }
                        synchronized (lock) {
                            if (pendingFiles.contains(info)) {
                                return true;
                            }
                            pendingFiles.add(info);
                        }
                        downloadTasks.add(new BarDownloadTask(DownloadMerge.TASK_RES) {
                            @Override
                            public void run() {
                                downloadManager.addDownloadTask(3, info.name, b.music.resource, null, 10, new InternalDownloadListener(null, resRoot, musicDir, "", false, false), new InternalProgressListener());
                            }
                        });
                        // The old file goes at queue time, so getMusicPath points to a missing
                        // file until the download lands.
                        FileUtilsLite.deleteRecursive(musicSavePath);
                        return true;
                    } catch (Exception e) {
                    }
                    return false;
                }
                return false;
            }

            // All work happens in onAsyncResponse.
            @Override
            public void onResponse(BarConfig b) {

            }

            // Marks the config as failed so dispatch ends the round with this error number.
            @Override
            public void onFailure(HttpError error, int errno, String msg, BarConfig b) {
                final int code = errno;
                if (downloadMerge != null) {
                    downloadMerge.ok = false;
                    downloadMerge.dispatch(code, DownloadMerge.TASK_RES, false);
                }
            }

        };

        // The request names the config sections wanted and the bar id.
        HashMap<String, String> account = new HashMap<String, String>();
        account.put("barid", barId);
        account.put("configs", "unlock,cheers,topics,relation,stage,wine,bar,virtual,default_mengyan,mengyan,default_effect,effect,music,button,acoustics,star_payment,content_guide,acoustics_drunk_num");
        String url = HttpUtils.buildUrl(HttpConstant.Bar.CONFIG, account);
        ModelRequest<BarConfig> request = new ModelRequest<BarConfig>(0, url, modelRequestListener);
        HttpClient.executeAsync(request);

        // reportResult measures the download time from here.
        downloadStartTime = System.currentTimeMillis();


        // Without a user config, the voice side is marked ready at once; if the config has not
        // arrived (ok false) this dispatch does nothing and the later resource-side dispatch runs
        // the tasks.
        if (silent) {
            if (downloadMerge != null) {
                downloadMerge.configReady = true;
                downloadMerge.dispatch(0, DownloadMerge.TASK_VOICE, false);
            }
            LivingLog.log("barpreload", "静默下载不请求userconfig");
        } else {
            LivingLog.log("barpreload", "正常下载请求userconfig");

            refreshVoice(downloadMerge, downloadTasks, false);
        }
    }

    /**
     * Loads the user's state and checks their voice recording, voice_<userId>.m4a in voiceDir,
     * against the config's MD5; a missing or different file queues a voice task, and the result
     * meets the bar config in dispatch with the given silent mode. Returns right away; the work
     * happens in the state callbacks.
     */
    private void refreshVoice(final DownloadMerge merge, final List<BarDownloadTask> tasks, final boolean silent) {
        BarStateManager.getInstance().refreshState(new BarStateManager.OnStateListener() {
            @Override
            public void onStateLoaded(UserConfig userConfig) {
                FileUtilsLite.createDirIfAbsent(voiceDir);
                if (merge != null) {
                    // Any loaded state, including a null userConfig, counts as ready.
                    merge.configReady = true;
                }
                if (userConfig != null) {
                    FileInfo info = new FileInfo();
                    info.name = voicePrefix + UserUtilsLite.getUserId() + ".m4a";
                    String voiceFilePath = voiceDir + info.name;
                    // No voice set for the user: nothing to fetch, dispatch once and return so the
                    // final dispatch below is skipped.
                    if (TextUtils.isEmpty(userConfig.voice)) {
                        if (merge != null) {
                            merge.voiceChanged = false;
                            merge.dispatch(0, DownloadMerge.TASK_VOICE, silent);
                        }
                        return;
                    }
                    boolean voiceDirExist = FileUtilsLite.fileExists(voiceFilePath);
                    if (voiceDirExist) {
                        try {
                            String voiceFileName1 = MD5FileUtil.getFileMd5(new File(voiceFilePath));
                            if (!TextUtils.equals(voiceFileName1, userConfig.voice_md5)) {
                                synchronized (lock) {
                                    // An earlier round already queued this file; only the flag is
                                    // set and this path returns without dispatching.
                                    if (pendingFiles.contains(info)) {
                                        if (merge != null) {
                                            merge.voiceChanged = true;
                                        }
                                        return;
                                    }
                                    pendingFiles.add(info);
                                }
                                tasks.add(new BarDownloadTask(DownloadMerge.TASK_VOICE) {
                                    @Override
                                    public void run() {
                                        downloadManager.addDownloadTask(3, info.name, userConfig.voice, null, 10, new InternalDownloadListener(null, resRoot, voiceDir, "", false, false), new InternalProgressListener());
                                    }
                                });
                                // The outdated recording is deleted when its replacement is
                                // queued.
                                FileUtilsLite.deleteRecursive(voiceFilePath);

                                if (merge != null) {
                                    merge.voiceChanged = true;
                                }
                            } else {
                                if (merge != null) {
                                    merge.voiceChanged = false;
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        synchronized (lock) {
                            if (pendingFiles.contains(info)) {
                                if (merge != null) {
                                    merge.voiceChanged = true;
                                }
                                return;
                            }
                            pendingFiles.add(info);
                        }
                        tasks.add(new BarDownloadTask(DownloadMerge.TASK_VOICE) {
                            @Override
                            public void run() {
                                downloadManager.addDownloadTask(3, info.name, userConfig.voice, null, 10, new InternalDownloadListener(null, resRoot, voiceDir, "", false, false), new InternalProgressListener());
                            }
                        });

                        if (merge != null) {
                            merge.voiceChanged = true;
                        }
                    }
                }

                // Reached by every path that did not return early, including a null userConfig.
                if (merge != null) {
                    merge.dispatch(0, DownloadMerge.TASK_VOICE, silent);
                }
            }

            // Marks the user side as failed so dispatch ends the round with CODE_DOWNLOAD_ERROR.
            @Override
            public void onStateError() {
                if (merge != null) {
                    merge.configReady = false;
                    merge.dispatch(CODE_DOWNLOAD_ERROR, DownloadMerge.TASK_VOICE, silent);
                }
            }
        });


    }

    /**
     * Canonical paths resolve .. and symbolic links, and the target must start with the base plus
     * a separator, so the base itself does not count. Example: base /r/bar_res and path
     * /r/bar_res/../x become /r/bar_res and /r/x, giving false. Any exception also gives false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Example: name pepper_bar2 gives baseDir/pepper_bar2/. An empty name, or one resolving
     * outside baseDir, keeps current.
     */
    private static String resolveResDir(String baseDir, String name, String current) {
        if (TextUtils.isEmpty(name)) {
            return current;
        }
        String dir = baseDir + name + File.separator;
        return isInsideDir(baseDir, dir) ? dir : current;
    }

    /**
     * Example: 3 gives acoustics_drunk_1.mp3 to acoustics_drunk_3.mp3; zero or a negative count
     * leaves the list empty. The entries are bare names, not paths.
     */
    private void loadDrunkSounds(int num) {
        drunkSoundNames.clear();
        for (int i = 1; i <= num; i++) {
            drunkSoundNames.add("acoustics_drunk_" + i + ".mp3");
        }
    }

    /**
     * Sums sizes over pending files only. Example: 30 of 120 bytes gives 25. Before any size is
     * known the total is 0 and no progress is reported.
     */
    private void updateProgress() {
        long total = 0;
        long downloaded = 0;
        synchronized (lock) {
            for (FileInfo info : pendingFiles) {
                total += info.totalSize;
                downloaded += info.downloadedSize;
            }
        }
        if (total != 0) {
            int progress = (int) (1.0f * downloaded / total * 100);
            if (downloadListener != null) {
                downloadListener.onProgress(progress);
            }
        }
    }

    private long downloadStartTime = 0L;

    /**
     * Handles a finished download in a background job: with unzip it renames the temp file to a
     * zip in cacheDir and unzips it into targetDir, otherwise it copies the file into targetDir.
     * On success it saves the version, marks the pending entry done and, when every entry is done,
     * ends the round.
     */
    class InternalDownloadListener implements OnDownloadingListener {

        private VersionCallBack callBack;
        private String cacheDir;
        private String targetDir;
        private String tag;
        private boolean unzip;
        private boolean moveZip;

        InternalDownloadListener(VersionCallBack callBack, String cacheDir, String targetDir, String tag, boolean unzip, boolean moveZip) {
            this.callBack = callBack;
            this.cacheDir = cacheDir;
            this.targetDir = targetDir;
            this.tag = tag;
            this.unzip = unzip;
            this.moveZip = moveZip;
        }

        @Override
        public void onDownloadSuccess(final FileDownloadTask task, final File tempFile) {
            final FileDownloadInfo downloadInfo = task.b();
            JobWorker.submit(new JobWorker.Task<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    boolean r = true;
                    if (unzip) {
                        // checkAndUnzip later looks for zipPath + name + .zip; with moveZip the
                        // zip is copied into targetDir, which for the face-effect resources is
                        // also their zipPath.
                        File zipFile = new File(cacheDir, downloadInfo.a() + ".zip");
                        // A failed rename is only logged; the exists check below turns it into a
                        // failure.
                        if (!tempFile.renameTo(zipFile)) {
                            LivingLog.log(TAG, "rename failed");
                        }
                        LivingLog.log("barpreload", "doInBackground = " + zipFile.getName());
                        try {
                            // A missing zip, for example after a failed rename, is reported as
                            // failure.
                            if (!zipFile.exists()) {
                                return false;
                            }
                            ZipUtils.unzip(zipFile.getAbsolutePath(), targetDir);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LivingLog.log(TAG, "Zip exception" + e.getMessage());
                            LogManagerLite.getInstance().write("Bar res unzip exception when download successful : file: " + zipFile.getAbsolutePath() + " exception: " + e.getMessage());
                            r = false;
                        }
                        // Runs whether or not the unzip succeeded; the copy is made before the zip
                        // in cacheDir is deleted.
                        if (moveZip) {
                            File bakZipFile = new File(targetDir, downloadInfo.a() + ".zip");
                            FileUtilsLite.createDirIfAbsent(bakZipFile.getParent());
                            FileUtilsLite.copyFile(zipFile, bakZipFile);
                            FileUtilsLite.deleteRecursive(zipFile);
                        }
                    } else {
                        // The plain file is renamed in cacheDir, copied to targetDir and the
                        // cached copy deleted.
                        File temp = new File(cacheDir, downloadInfo.a());
                        if (!tempFile.renameTo(temp)) {
                            LivingLog.log(TAG, "rename failed");
                        } else {
                            File to = new File(targetDir, downloadInfo.a());
                            FileUtilsLite.createDirIfAbsent(to.getParent());
                            FileUtilsLite.copyFile(temp, to);
                            FileUtilsLite.deleteRecursive(temp);
                        }
                    }
                    return r;
                }

                @Override
                public void onComplete(Boolean aBoolean) {
                    if (aBoolean != null && aBoolean) {
                        if (callBack != null) {
                            // Saving the version only after a successful unzip means an
                            // interrupted download is retried on the next round.
                            callBack.saveVersion();
                        }
                        synchronized (lock) {
                            Iterator<FileInfo> it2 = pendingFiles.iterator();
                            while (it2.hasNext()) {
                                FileInfo next = it2.next();
                                // Matches by name; the entry keeps its final sizes so later
                                // progress sums include the whole file.
                                if (TextUtils.equals(downloadInfo.a(), next.name)) {
                                    next.progress = 100;
                                    next.totalSize = task.getTotalSize();
                                    next.downloadedSize = task.getDownloadedSize();
                                    finishedFiles.add(next);
                                }
                            }
                            // Example: three pending files, the third success makes both counts 3,
                            // the round ends with onFinish(true), both lists are cleared and the
                            // listener dropped so later callbacks cannot reach it.
                            if (finishedFiles.size() == pendingFiles.size()) {
                                if (downloadListener != null) {
                                    downloadListener.onFinish(true);
                                }
                                finished = true;
                                downloading = false;
                                pendingFiles.clear();
                                finishedFiles.clear();
                                downloadListener = null;

                                reportResult(true, downloadStartTime);
                            }
                        }
                    } else {
                        // On failure the failed entry leaves pendingFiles and downloading is reset.
                        FileInfo failed = new FileInfo();
                        failed.name = downloadInfo.a();
                        pendingFiles.remove(failed);
                        // The listener is kept and finished is left as it was; only downloading is
                        // reset below.
                        if (downloadListener != null) {
                            downloadListener.onError(CODE_COMPLETE_ERROR);
                        }

                        // Only the first result ever recorded is sent; see reportResult.
                        reportResult(false, downloadStartTime);
                        LogManagerLite.getInstance().log("barlive", "onComplete = " + aBoolean);
                        downloading = false;

                    }
                }
            });

        }


        /**
         * Maps error code 3 to CODE_STORAGE_ERROR and any other to CODE_DOWNLOAD_ERROR, then
         * removes the file from pendingFiles, drops the listener and ends the round as not
         * finished. This runs without holding lock.
         */
        @Override
        public void onDownloadFailed(FileDownloadTask task, int errorCode, String errorMsg) {
            LivingLog.log(TAG, " download failed: " + task.b().a() + (errorMsg + " " + errorCode));
            int code;
            if (downloadListener != null) {
                code = CODE_DOWNLOAD_ERROR;
                if (errorCode == 3) {
                    code = CODE_STORAGE_ERROR;
                    downloadListener.onError(code);
                } else {
                    downloadListener.onError(CODE_DOWNLOAD_ERROR);
                }
            }
            FileInfo info = new FileInfo();
            info.name = task.b().a();
            LivingLog.log(TAG, "download failed");
            pendingFiles.remove(info);
            downloadListener = null;
            finished = false;
            LogManagerLite.getInstance().write("bar down load failed task info: " + task.b().a() + " msg " + errorMsg);
            downloading = false;
            LogManagerLite.getInstance().log("barlive", "onDownloadFailed = " + downloading + " - " + pendingFiles.size());
        }
    }

    /**
     * Updates the reporting file's sizes, then reports the percentage over all pending files.
     * Example: entries at 50 of 100 and 0 of 300 give 50 of 400, reported as 12.
     */
    class InternalProgressListener implements OnDownloadProgressListener {
        private InternalProgressListener() {
        }

        @Override
        public void a(FileDownloadTask task, long current, long total) {
            FileDownloadInfo downloadInfo = task.b();
            long totalSize = 0;
            long currentSize = 0;
            synchronized (lock) {
                Iterator<FileInfo> it = pendingFiles.iterator();
                while (it.hasNext()) {
                    FileInfo next = it.next();
                    if (TextUtils.equals(next.name, downloadInfo.a())) {
                        next.totalSize = total;
                        next.downloadedSize = current;
                        // Per-file percentage; with a total of 0 the float division gives NaN or
                        // infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                        next.progress = (int) (current * 1.0f / total * 100.0f);
                    }
                    totalSize += next.totalSize;
                    currentSize += next.downloadedSize;
                }
            }
            if (totalSize != 0) {
                int progress = (int) (currentSize * 1.0f / totalSize * 100.0f);
                if (downloadListener != null) {
                    downloadListener.onProgress(progress);
                }
                LivingLog.log(TAG, " total progress: " + progress);
            } else {
                // No sizes are known yet, so the pending entries are written to the log instead of
                // reporting progress.
                StringBuilder infoBuilder = new StringBuilder();
                infoBuilder.append("download file: ");
                infoBuilder.append(downloadInfo);
                for (FileInfo next : pendingFiles) {
                    infoBuilder.append(" need download file: ");
                    infoBuilder.append(next);
                }
                LogManagerLite.getInstance().write("invalid bar res update: " + infoBuilder);
            }
        }
    }


    /**
     * A pending or finished download. Equality is by name alone, so contains and remove work with
     * a fresh instance carrying only the name.
     */
    class FileInfo {
        int progress;
        String name;
        long downloadedSize;
        long totalSize;

        private FileInfo() {
        }

        @Override
        public String toString() {
            return "FileInfo{" +
                    "progress=" + progress +
                    ", name='" + name + '\'' +
                    ", downloadedSize=" + downloadedSize +
                    ", totalSize=" + totalSize +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FileInfo info = (FileInfo) o;
            return TextUtils.equals(name, info.name);
        }
    }

    /**
     * Copies lock.unlocked onto the first item whose id matches resource_id: type 1 searches
     * mengyan, 2 effects, 3 virtual figures; other types are ignored. The change lives in the
     * config lists until the next config replaces them.
     */
    public void applyUnlock(BarResourceLock lock) {
        switch (lock.type) {
            case 1:
                if (mengyanList != null) {
                    Iterator<BarConfig.Mengyan> iterator = mengyanList.iterator();
                    while (iterator.hasNext()) {
                        BarConfig.Mengyan next = iterator.next();
                        if (TextUtils.equals(next.id, lock.resource_id)) {
                            next.unlocked = lock.unlocked;
                            break;
                        }
                    }
                }
                break;
            case 2:
                if (effectList != null) {
                    Iterator<BarConfig.Effect> iterator = effectList.iterator();
                    while (iterator.hasNext()) {
                        BarConfig.Effect next = iterator.next();
                        if (TextUtils.equals(next.id, lock.resource_id)) {
                            next.unlocked = lock.unlocked;
                            break;
                        }
                    }
                }
                break;
            case 3:
                if (virtualList != null) {
                    Iterator<BarConfig.Virtual> iterator = virtualList.iterator();
                    while (iterator.hasNext()) {
                        BarConfig.Virtual next = iterator.next();
                        if (TextUtils.equals(next.id, lock.resource_id)) {
                            next.unlocked = lock.unlocked;
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The live list from the config, or null before one arrives.
     */
    public List<BarConfig.VoiceGuide> getVoiceGuides() {
        return voiceGuides;
    }

    /**
     * The sample audio (its url) of the voice guide with this id, or null when no guide has it.
     */
    public String getVoiceGuideAudio(String id) {
        if (voiceGuides != null) {
            for (BarConfig.VoiceGuide guide : voiceGuides) {
                if (guide != null && TextUtils.equals(guide.id, id)) {
                    return guide.voice;
                }
            }
        }
        return null;
    }

    /**
     * First non-null default whose id matches; ids may have been replaced by number in
     * preloadResources.
     */
    public BarConfig.Mengyan findDefaultMengyan(String id) {
        if (defaultMengyanList != null) {
            Iterator<BarConfig.Mengyan> iterator = defaultMengyanList.iterator();
            while (iterator.hasNext()) {
                BarConfig.Mengyan next = iterator.next();
                if (next == null) {
                    continue;
                }
                if (TextUtils.equals(next.id, id)) {
                    return next;
                }
            }
        }
        return null;
    }

    public BarConfig.Effect findDefaultEffect(String id) {
        if (defaultEffectList != null) {
            Iterator<BarConfig.Effect> iterator = defaultEffectList.iterator();
            while (iterator.hasNext()) {
                BarConfig.Effect next = iterator.next();
                if (next == null) {
                    continue;
                }
                if (TextUtils.equals(next.id, id)) {
                    return next;
                }
            }
        }
        return null;
    }

    /**
     * Example: 123.m4a gives voiceDir + voice_123.m4a, the name refreshVoice uses for user 123.
     */
    public String getVoiceFile(String fileName) {
        return voiceDir + (voicePrefix + fileName);
    }

    /**
     * A preference flag, set before the event is sent, limits reporting to the first result
     * recorded. Duration is in whole seconds: 4500 ms gives 4.
     */
    private void reportResult(boolean result, long startTime) {
        boolean sent = PreferenceManagerLite.getBooleanPref("bar_download_result", false);
        if (sent) {
            return;
        }
        PreferenceManagerLite.putBooleanPref("bar_download_result", true);
        long duration = System.currentTimeMillis() - startTime;
        duration = duration / 1000;
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "dl_resource_bar", "result", result ? "0" : "1", "time", String.valueOf(duration));
    }

    /**
     * Drops the listener, the merge and the queued tasks; pendingFiles and the downloading and
     * finished flags are left unchanged.
     */
    public void reset() {
        downloadListener = null;
        downloadMerge = null;
        if (downloadTasks != null) {
            downloadTasks.clear();
        }
    }


    /**
     * Shared by the topic, drunk-sound and emoji pickers.
     */
    final Random random = new Random();

    /**
     * A number from 0 to 100 taken modulo the list size; example: 3 topics and a draw of 7 give
     * index 1. Returns an empty string when there are no topics.
     */
    public String randomTopic() {
        if (topicList != null && !topicList.isEmpty()) {
            int nextInt = random.nextInt(101);
            int index = nextInt % topicList.size();
            return topicList.get(index);
        }
        return "";
    }

    /**
     * Types 1 to 4 map to four fixed sound files in voiceSubDir; null for other types or before a
     * config with acoustics.
     */
    public String getAcousticsFile(int type) {
        if (acoustics != null) {
            switch (type) {
                case 1:
                    return voiceSubDir + "acoustics_dialing.mp3";
                case 2:
                    return voiceSubDir + "acoustics_cheers.mp3";
                case 3:
                    return voiceSubDir + "acoustics_dialing_f.mp3";
                case 4:
                    return voiceSubDir + "acoustics_dialing_m.mp3";
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Returns a bare file name; getAcousticsPath turns a name into a path in voiceSubDir. Null
     * when the config gave no drunk sounds.
     */
    public String randomDrunkSound() {
        if (drunkSoundNames != null && drunkSoundNames.size() > 0) {
            int r = random.nextInt(drunkSoundNames.size());
            return drunkSoundNames.get(r);
        }
        return null;
    }

    /**
     * Null for an empty name, otherwise the name appended to voiceSubDir.
     */
    public String getAcousticsPath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        return voiceSubDir + fileName;
    }

    public String getResPath(String type) {
        return pepperBarDir + type + imageSuffix;
    }

    /** An image of the named resource group (a folder of the resource root). */
    public String getResPath(String group, String name) {
        return resRoot + group + File.separator + name + imageSuffix;
    }

    /** The default user image of the bar's pictures (the lobby's banner and follow cards show it). */
    public String getDefaultPath() {
        return getResPath("default");
    }

    /**
     * These getters read pepperBarDir at call time, so they follow the folder the latest config
     * resolved.
     */
    public String getBarBgPath() {
        return pepperBarDir + "barbg" + imageSuffix;
    }

    public String getFramePath() {
        return pepperBarDir + "frame" + imageSuffix;
    }

    public String getLightPath() {
        return pepperBarDir + "light" + imageSuffix;
    }

    public String getBartenderPath() {
        return pepperBarDir + "bartender" + imageSuffix;
    }

    public String getTablePath() {
        return pepperBarDir + "table" + imageSuffix;
    }

    public String buildVirtualPath(String... params) {
        StringBuilder builder = new StringBuilder(virtualDir);
        builder.append(params[0]).append(File.separator);
        int index = Integer.valueOf(params[2]);
        if (stages == null) {
            params[2] = String.valueOf(1);
        } else {
            params[2] = String.valueOf(getStageIndex(index));
        }
        for (int i = 0; i < params.length; i++) {
            builder.append(params[i]);
            if (i != params.length - 1) {
                builder.append("-");
            }
        }
        builder.append(imageSuffix);
        return builder.toString();
    }


    public String buildVirtualHeadPath(String... params) {
        StringBuilder builder = new StringBuilder(virtualDir);
        builder.append(params[0]).append(File.separator);
        for (int i = 0; i < params.length; i++) {
            builder.append(params[i]);
            builder.append("-");
        }
        builder.append("virtualhead").append(imageSuffix);
        return builder.toString();
    }

    /**
     * Uses the number 100001, which resolveVirtualNumber also falls back to, with params[0] and
     * params[1] as the remaining parts.
     */
    public String getDefaultVirtualPath(String... params) {
        String[] containerPathParams = new String[]{"100001", params[0], params[1]};
        return buildVirtualPath(containerPathParams);
    }

    /**
     * Returns number when the list holds an unlocked item with it; a null list, no match or a
     * locked match gives 100001.
     */
    public String resolveVirtualNumber(String number) {
        boolean found = false;
        if (virtualList != null) {
            Iterator<BarConfig.Virtual> iterator = virtualList.iterator();
            while (iterator.hasNext()) {
                BarConfig.Virtual item = iterator.next();
                if (item == null) {
                    continue;
                }
                if (TextUtils.equals(number, item.number)) {
                    found = true;
                    if (!item.isUnLock()) {
                        number = "100001";
                        break;
                    }
                }
            }
        }
        if (!found) {
            number = "100001";
            return number;
        }
        return number;
    }

    /**
     * The virtual number goes through resolveVirtualNumber first, so a locked or unknown figure
     * yields the 100001 path.
     */
    public String getVirtualPath(String numberVirtual,
                                 String meiyanNumber,
                                 String stage) {
        String[] containerPathParams = new String[]{
                resolveVirtualNumber(numberVirtual), meiyanNumber, stage};
        return buildVirtualPath(containerPathParams);
    }

    /**
     * Among the defaults with unlock_wine_rate at or below the current wine rate, picks the
     * highest, a tie going to the later item. Example: rates 0, 20 and 50 with wine rate 30 pick
     * the 20 item; the 0 and 20 items are both marked default and unlocked. Returns null when none
     * qualifies or no defaults exist.
     */
    public BarConfig.Mengyan pickMengyanByWineRate() {
        BarConfig.Mengyan item = null;
        if (defaultMengyanList != null) {
            int maxLevel = 0;
            Iterator<BarConfig.Mengyan> iterator = defaultMengyanList.iterator();
            while (iterator.hasNext()) {
                BarConfig.Mengyan next = iterator.next();
                if (next.unlock_wine_rate <= BarStateManager.getInstance().getWineRateOrZero()) {
                    if (maxLevel <= next.unlock_wine_rate) {
                        maxLevel = next.unlock_wine_rate;
                        next.isDef = true;
                        next.unlocked = 1;
                        item = next;
                    }
                }
            }
        }
        return item;
    }

    /**
     * Refills and returns the same list object on every call, so callers share it: the picked
     * default first, then the config's mengyan.
     */
    public List<BarConfig.Mengyan> getMengyanList() {
        mengyanResult.clear();
        BarConfig.Mengyan m = pickMengyanByWineRate();
        if (m != null) {
            mengyanResult.add(m);
        }
        if (mengyanList != null) {
            mengyanResult.addAll(mengyanList);
        }
        return mengyanResult;
    }

    /**
     * Same selection as pickMengyanByWineRate, over the default effects.
     */
    public BarConfig.Effect pickEffectByWineRate() {
        BarConfig.Effect item = null;
        if (defaultEffectList != null) {
            int maxLevel = 0;
            Iterator<BarConfig.Effect> iterator = defaultEffectList.iterator();
            while (iterator.hasNext()) {
                BarConfig.Effect next = iterator.next();
                if (next.unlock_wine_rate <= BarStateManager.getInstance().getWineRateOrZero()) {
                    if (maxLevel <= next.unlock_wine_rate) {
                        maxLevel = next.unlock_wine_rate;
                        next.isDef = true;
                        next.unlocked = 1;
                        item = next;
                    }
                }
            }
        }
        return item;
    }

    /**
     * Null while BarStateManager's updateLowLevel1 is true; otherwise the saved selection if found
     * and unlocked, else the default picked by wine rate.
     */
    public BarConfig.Mengyan getSelectedMengyan() {
        if (BarStateManager.getInstance().updateLowLevel1()) {
            return null;
        }
        String faceuId = PreferenceManagerLite.getString("bar_select_faceu");
        BarConfig.Mengyan selectMengyan = findSelectedMengyan(faceuId);
        if (selectMengyan == null || (selectMengyan != null && !selectMengyan.isUnLock())) {
            selectMengyan = pickMengyanByWineRate();
        }
        return selectMengyan;
    }

    /**
     * Same as getSelectedMengyan, for effects, with updateLowLevel2 and the saved effect id.
     */
    public BarConfig.Effect getSelectedEffect() {
        if (BarStateManager.getInstance().updateLowLevel2()) {
            return null;
        }
        String faceuId = PreferenceManagerLite.getString("bar_select_effect");
        BarConfig.Effect selectMengyan = findSelectedEffect(faceuId);
        if (selectMengyan == null || (selectMengyan != null && !selectMengyan.isUnLock())) {
            selectMengyan = pickEffectByWineRate();
        }
        return selectMengyan;
    }

    /**
     * Null when isWineEnough is true, for an empty id or before the config arrives, which sends
     * getSelectedMengyan to the wine-rate default.
     */
    private BarConfig.Mengyan findSelectedMengyan(String id) {
        if (BarStateManager.getInstance().isWineEnough()) {
            return null;
        }
        if (TextUtils.isEmpty(id) || mengyanList == null) {
            return null;
        }
        Iterator<BarConfig.Mengyan> iterator = mengyanList.iterator();
        while (iterator.hasNext()) {
            BarConfig.Mengyan next = iterator.next();
            if (TextUtils.equals(id, next.id)) {
                return next;
            }
        }
        return null;
    }

    private BarConfig.Effect findSelectedEffect(String id) {
        if (BarStateManager.getInstance().isWineEnough()) {
            return null;
        }
        if (TextUtils.isEmpty(id) || effectList == null) {
            return null;
        }
        Iterator<BarConfig.Effect> iterator = effectList.iterator();
        while (iterator.hasNext()) {
            BarConfig.Effect next = iterator.next();
            if (TextUtils.equals(id, next.id)) {
                return next;
            }
        }
        return null;
    }

    /**
     * Refills and returns the same shared list, like getMengyanList: the picked default effect
     * first, then the config's effects.
     */
    public List<BarConfig.Effect> getEffectList() {
        effectResult.clear();
        BarConfig.Effect e = pickEffectByWineRate();
        if (e != null) {
            effectResult.add(e);
        }
        if (effectList != null) {
            effectResult.addAll(effectList);
        }
        return effectResult;
    }

    /**
     * Example: stages [30, 60, 90] and 45 give stage 2, so 1.
     */
    public int getStageIndexZeroBased(int allowance) {
        return getStageIndex(allowance) - 1;
    }

    /**
     * The live config list, or a new empty list before a config arrives.
     */
    public List<BarConfig.Virtual> getVirtualList() {
        if (virtualList == null) {
            return new ArrayList<>();
        }
        return virtualList;
    }

    /**
     * For the first virtual figure whose number matches, one path per stage: 0 is prepended to the
     * thresholds and each goes through buildVirtualPath. Example: stages [30, 60] give the values
     * 0, 30 and 60, that is stage indices 1, 2 and 3. Empty when there are no stages, no figures
     * or no match.
     */
    public List<String> getVirtualPaths(String meiyanNumber, String level) {
        List<String> paths = new ArrayList<>();
        if (virtualList == null) {
            return new ArrayList<>();
        }
        if (stages == null) {
            return paths;
        }
        List<Integer> newList = new ArrayList<>(stages);
        newList.add(0, 0);
        Stage:
        {
            Iterator<BarConfig.Virtual> iterator2 = virtualList.iterator();
            while (iterator2.hasNext()) {
                BarConfig.Virtual next = iterator2.next();
                if (TextUtils.equals(meiyanNumber, next.number)) {
                    Iterator<Integer> iterator3 = newList.iterator();
                    while (iterator3.hasNext()) {
                        Integer integer = iterator3.next();
                        String[] containerPathParams = new String[]{next.number, level, integer != null ? String.valueOf(integer.intValue()) : ""};
                        paths.add(buildVirtualPath(containerPathParams));
                    }
                    break Stage;
                } else {
                    continue;
                }
            }
        }
        return paths;
    }

    /**
     * Uses every file in the current cheers folder as a frame, sorted by path name, so 10.png
     * comes before 2.png. Null when the folder is missing, not a folder or empty.
     */
    public AnimationDrawable getCheersAnimation(int duration) {
        File cheerDir = new File(cheersDirCurrent);
        if (!cheerDir.exists()) {
            return null;
        }
        if (!cheerDir.isDirectory()) {
            return null;
        }
        File[] files = cheerDir.listFiles();
        if (files == null || files.length <= 0) {
            return null;
        }
        Arrays.sort(files);
        ArrayList<String> paths = new ArrayList<>();
        int len = files.length;
        for (int i = 0; i < len; i++) {
            File temp = files[i];
            paths.add(temp.getAbsolutePath());
        }
        return Utils.createAnimationDrawable(AppEnvLite.getContext(), duration, paths);
    }


    /**
     * One plus the count of thresholds at or below index, stopping at the first one above it,
     * which relies on ascending order. Example: stages [30, 60, 90] give 0 -> 1, 30 -> 2, 59 -> 2,
     * 95 -> 4. Returns 1 before a config arrives.
     */
    public int getStageIndex(int index) {
        if (stages == null) {
            return 1;
        }
        int d = 1;
        Iterator<Integer> iterator = stages.iterator();
        while (iterator.hasNext()) {
            Integer i = iterator.next();
            if (index >= i) {
                d++;
            } else {
                return d;
            }
        }
        return d;
    }

    private List<String> emojiList;

    /**
     * The constructor fills emojiList, so nextInt always gets a positive bound.
     */
    public String randomEmoji() {
        int rand = random.nextInt(emojiList.size());
        return "[醉醺醺]" + emojiList.get(rand);
    }

    /**
     * Fills the list only when it is still null.
     */
    private List<String> initEmojis() {
        if (emojiList == null) {
            emojiList = new ArrayList<>();
            emojiList.add("[花痴]");
            emojiList.add("[酷]");
            emojiList.add("[害羞]");
            emojiList.add("[睡觉]");
            emojiList.add("[吐舌]");
            emojiList.add("[大笑]");
            emojiList.add("[抓狂]");
            emojiList.add("[吐]");
            emojiList.add("[愉快]");
            emojiList.add("[再见]");
            emojiList.add("[晕]");
            emojiList.add("[疯了]");
            emojiList.add("[憨笑]");
            emojiList.add("[衰]");
            emojiList.add("[呲牙]");
            emojiList.add("[鼓掌]");
            emojiList.add("[亲亲]");
            emojiList.add("[祈求]");
            emojiList.add("[啤酒]");
            emojiList.add("[凋谢]");
            emojiList.add("[嘴唇]");
            emojiList.add("[心碎]");
            emojiList.add("[便便]");
            emojiList.add("[勾引]");
        }
        return emojiList;
    }

    /**
     * Maps stage indices 1 to 4 to four text labels; an index above 4, possible with more than
     * three thresholds, gives an empty string.
     */
    public String getDrunkLevelText(int drunkLevel) {
        String drunkDesc = "";
        int level = getStageIndex(drunkLevel);
        switch (level) {
            case 0:
            case 1:
                drunkDesc = "清醒";
                break;
            case 2:
                drunkDesc = "微醺";
                break;
            case 3:
                drunkDesc = "酣畅";
                break;
            case 4:
                drunkDesc = "酩酊";
                break;
        }
        return drunkDesc;
    }

    /**
     * Types 0 to 3 read the config's unlock limits; 10 for other types or before a config arrives.
     */
    public int getUnlockLimit(int type) {
        if (unlockConfig != null) {
            switch (type) {
                case 0:
                    return unlockConfig.meiyan;
                case 1:
                    return unlockConfig.mengyan;
                case 2:
                    return unlockConfig.effect;
                case 3:
                    return unlockConfig.voice;
                default:
                    break;
            }
        }
        return 10;
    }

    /**
     * Sorts the config list in place on each call and returns it live; a new empty list before a
     * config arrives.
     */
    public List<Integer> getRelations() {
        if (relations == null) {
            return new ArrayList<>();
        }
        Collections.sort(relations);
        return relations;
    }

    /**
     * Example: relations [50, 5, 20] sort to [5, 20, 50], giving low 5, mid 20 and high 50;
     * missing positions fall back to 10, 30 and 100.
     */
    public int getRelationLow() {
        List<Integer> relations = getRelations();
        if (relations != null && relations.size() > 0) {
            return relations.get(0);
        }
        return 10;
    }

    public int getRelationMid() {
        List<Integer> relations = getRelations();
        if (relations != null && relations.size() > 1) {
            return relations.get(1);
        }
        return 30;
    }

    public int getRelationHigh() {
        List<Integer> relations = getRelations();
        if (relations != null && relations.size() > 2) {
            int high = relations.get(2);
            // A non-positive third value also falls back to 100.
            if (high > 0) {
                return high;
            } else {
                return 100;
            }
        }

        return 100;
    }

    /** The fullest relation value, the top of the relation heart. */
    public int getMaxRelationValue() {
        // Same as getRelationHigh, so 100 unless the config gives a positive third relation value.
        return getRelationHigh();
    }

    public String getMusicPath() {
        return musicDir + musicKey;
    }

    /**
     * Only a show_wan of exactly 1 counts; false before a config arrives.
     */
    public boolean isShowWan() {
        if (buttonConfig != null) {
            return buttonConfig.show_wan == 1;
        }
        return false;
    }

    /**
     * Only a show_game of exactly 1 counts; false before a config arrives.
     */
    public boolean isShowGame() {
        if (buttonConfig != null) {
            return buttonConfig.show_game == 1;
        }
        return false;
    }

    public int getStarPayment() {
        return starPayment;
    }

    /**
     * Skipped for logged-out users; on a response the poster is downloaded, on a failure the
     * stored poster url is cleared.
     */
    public void preloadPoster() {
        if (!UserUtilsLite.isLogin()) {
            return;
        }
        BarNetManager.getBarList(new ModelRequestListener<BarList>() {
            @Override
            public void onAsyncResponse(BarList b) {
            }

            @Override
            public void onResponse(BarList b) {
                downloadPoster(b);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BarList b) {
                PreferenceManagerLite.putStringPref(POSTER_KEY, "");
            }
        });
    }

    /**
     * Overwrites posterPath with list.poster; POSTER_KEY then holds that url after success and an
     * empty string after failure. A null list does nothing.
     */
    public static void downloadPoster(final BarList list) {
        if (list == null) {
            return;
        }
        HttpListener<File> listener = new HttpListener<File>() {
            @Override
            public void onResponse(File response) {
                PreferenceManagerLite.putStringPref(POSTER_KEY, list.poster);
            }

            @Override
            public void onFailure(HttpError error) {
                PreferenceManagerLite.putStringPref(POSTER_KEY, "");
            }
        };
        DownloadFileRequest request = new DownloadFileRequest(list.poster, listener) {
            @Override
            public File getFile() {
                return new File(posterPath);
            }

            @Override
            public void onProgress(long current, long total, boolean done) {

            }

        };

        request.setOverwrite(true);
        try {
            // Only an exception thrown while submitting is caught and logged; failures after that
            // arrive in onFailure.
            HttpClient.executeAsync(request);
        } catch (Exception e) {
            LogManagerLite.getInstance().write("bar preload poster" + e.getMessage());
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * The same file refreshVoice downloads and checks for the current user.
     */
    public String getVoiceFilePath() {
        return voiceDir + "voice_" + UserUtilsLite.getUserId() + ".m4a";
    }

    /**
     * Sits in voiceDir next to the user's voice file.
     */
    public String getTempVoiceFilePath() {
        return voiceDir + "temp_voice_" + UserUtilsLite.getUserId() + ".m4a";
    }


    /**
     * onError gets the config request's error number or one of the CODE_ constants; onFinish(true)
     * follows completed downloads and onFinish(false) a round that needed none.
     */
    public interface DownloadStateListener {
        void onError(int errorCode);

        void onFinish(boolean success);

        void onProgress(int progress);
    }


    /**
     * Hands the bar id from the bar list to listener; failures and a null list are ignored, and
     * there is no login check.
     */
    public void preload(final BarPreloadListener listener) {
        BarNetManager.getBarList(new ModelRequestListener<BarList>() {
            @Override
            public void onAsyncResponse(BarList b) {
            }

            @Override
            public void onResponse(BarList b) {
                if (b != null && listener != null) {
                    listener.onBarIdLoaded(b.barid);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BarList b) {

            }
        });
    }

    public interface BarPreloadListener {
        void onBarIdLoaded(String barId);
    }

    public String getDefaultText() {
        return "";
    }

    public String getDefaultIcon() {
        return "";
    }

    public String getDefaultUrl() {
        return "";
    }

    /**
     * getVersion is read before comparing with the config; saveVersion runs only after a
     * successful unzip, from a cached zip or a download.
     */
    interface VersionCallBack {
        String getVersion();

        void saveVersion();
    }
}
