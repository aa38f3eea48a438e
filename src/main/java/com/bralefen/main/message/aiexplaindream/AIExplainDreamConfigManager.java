/*
 * Fetches, unpacks and records the location of a zip resource described by an
 * AIExplainDreamConfigInfo. If a zip for the config name already sits in the config directory, it
 * is unpacked on a single-thread executor. Otherwise it is queued with PreDownloadManager. On
 * success the download path checks the MD5, renames the file to <name>.zip, unzips it into a
 * folder named after the config and deletes the zip. In both paths, a successful unzip stores the
 * folder path through PreferenceManagerLite. prepareConfig and prepareConfigFromJson run this
 * choice on a JobWorker task, and the whole object is a lazily created singleton.
 */
package com.bralefen.main.message.aiexplaindream;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.hjy.http.download.FileDownloadTask;
import com.hjy.http.download.PreDownloadManager;
import com.hjy.http.download.PreDownloadPriority;
import com.hjy.http.download.listener.OnDownloadingListener;
import com.bralefen.cloudcontrol.bean.AIExplainDreamConfigInfo;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.R;
import com.bralefen.utils.SecurityUtils;
import com.bralefen.utils.StringUtilsLite;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AIExplainDreamConfigManager {
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * object to other threads.
     */
    private static volatile AIExplainDreamConfigManager instance;
    /**
     * One thread means extractions queued by extractConfigZip run one at a time, in the order they
     * were submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set to the config name when a download starts; reset to empty on failure or after a
     * successful unzip.
     */
    private String currentName = "";

    /**
     * Creates the folder on every call and returns it with a trailing separator; the name is
     * appended straight to the root path.
     */
    private String getSubDir(String name) {
        String dir = getRootDir() + name + File.separator;
        FileUtilsLite.makeDirs(dir);
        return dir;

    }

    private static String getRootDir() {
        String aiExplainDreamConfigDir = FileUtilsLite.getAiExplainDreamConfigDir();
        FileUtilsLite.makeDirs(aiExplainDreamConfigDir);
        return aiExplainDreamConfigDir;
    }

    public static final AIExplainDreamConfigManager getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (AIExplainDreamConfigManager.class) {
                if (instance == null) {
                    instance = new AIExplainDreamConfigManager();
                }
            }
        }
        return instance;
    }

    private AIExplainDreamConfigManager() {
        // The marker goes into the gift video PNG directory, not the config directory; a failed
        // create is only printed.
        ensureNoMediaDir();
    }

    /**
     * 创建.nomedia文件，避免解压出来的图片被图库扫描出来
     */
    private void ensureNoMediaDir() {
        String dir = FileUtilsLite.getGiftVideoPngDir();
        FileUtilsLite.makeDirs(dir);
        File file = new File(dir, ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unpacks <configDir><name>.zip into <configDir><name>/ and, on success, records
     * <configDir><name>/ as the resource folder. The zip is deleted whether or not extraction
     * worked, so isConfigDownloaded is false afterwards.
     */
    private void extractConfigZip(final AIExplainDreamConfigInfo info, final OnDownloadAIConfigListener callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String aiExplainDreamConfigDir = FileUtilsLite.getAiExplainDreamConfigDir();
                String config = aiExplainDreamConfigDir + info.name ;
                // 解压zip文件
                boolean result = FileUtilsLite.extractZipFile(config + ".zip", getSubDir(info.name));
                if (result) {

                    PreferenceManagerLite.setChatgptResConfigFolderPath(config + File.separator);

                }
                // Deleting the zip even after a failed unzip means the next prepareConfig call
                // will download again rather than retry this file.
                FileUtilsLite.deleteRecursive(config + ".zip");
            }
        });

    }


    /**
     * The callback is called only when info is null or has no res URL; the extraction and download
     * paths never call it. The finished-download work runs on a JobWorker IO thread.
     */
    public void downloadConfig(final AIExplainDreamConfigInfo info, final OnDownloadAIConfigListener callback) {
        if (info == null || TextUtils.isEmpty(info.res)) {
            if (callback != null) {
                callback.onResult(info);
            }
            return;
        }
        final String name = info.name;
        // A zip already in place skips the network and is only unpacked.
        if (isConfigDownloaded(name)){
            extractConfigZip(info,callback);
            return;
        }
        // Base name for both the renamed zip (targetDir + ".zip") and the extracted folder that is
        // removed when unzipping fails.
        final String targetDir = getRootDir() + File.separator + name;
        currentName = name;


        PreDownloadManager.getInstance().addDownloadTask(name, info.res, getRootDir(), 80, PreDownloadPriority.HIGHEST, PreDownloadPriority.LOWEST, new OnDownloadingListener() {
            @Override
            public void onDownloadFailed(FileDownloadTask task, int errorCode, String errorMsg) {
                // Removes a partial zip so isConfigDownloaded will not later treat it as complete.
                // hasExtractedContent is called for its side effect of deleting an empty extracted
                // folder; its result is ignored.
                FileUtilsLite.deleteRecursive(new File(FileUtilsLite.getAiExplainDreamConfigDir() + File.separator + info.name + ".zip"));
                hasExtractedContent(info.name);
                currentName = "";
            }

            @Override
            public void onDownloadSuccess(final FileDownloadTask task, final File file) {
                JobWorker.submit_IO(new Runnable() {
                    @Override
                    public void run() {

                        if (file != null && file.exists() && file.isFile()) {

                            try {
                                new StringBuilder().append("[reszip] name:").append(info.name).append(", load success");
                                String actualMd5 = SecurityUtils.getFileMd5(file);
                                // The check is skipped when info.md5 is empty, and the hex
                                // comparison ignores case. A mismatch deletes the file and reports
                                // code 6.
                                if (!TextUtils.isEmpty(info.md5) && !info.md5.equalsIgnoreCase(actualMd5)) {
                                    FileUtilsLite.deleteRecursive(file);
                                    onDownloadFailed(task, 6, StringUtilsLite.getString(R.string.download_failed));
                                    return;
                                }

                                File dest = new File(targetDir + ".zip");
                                // A failed rename is reported as code 5. The other codes used here
                                // are 3 for a missing file and 4 for an unzip failure or any
                                // exception.
                                boolean isRenamed = file.renameTo(dest);
                                if (isRenamed) {

                                    String target = dest.getAbsolutePath();
                                    boolean success;
                                    if (FileUtilsLite.extractZipFile(target, getSubDir(info.name))) {
                                        success = true;
                                    } else {
                                        FileUtilsLite.deleteRecursive(new File(targetDir));
                                        onDownloadFailed(task, 4, StringUtilsLite.getString(R.string.unzip_failed));
                                        success = false;
                                    }

                                    // The zip is removed whether or not extraction worked; only
                                    // success records the folder path and clears currentName.
                                    FileUtilsLite.deleteRecursive(dest);
                                    if (success) {
                                        PreferenceManagerLite.setChatgptResConfigFolderPath(getSubDir(info.name));
                                        currentName = "";
                                    }

                                } else {
                                    onDownloadFailed(task, 5, StringUtilsLite.getString(R.string.rename_failed));
                                }


                            } catch (Exception e) {
                                onDownloadFailed(task, 4, StringUtilsLite.getString(R.string.unzip_failed));
                            }
                        } else {
                            onDownloadFailed(task, 3, StringUtilsLite.getString(R.string.download_failed));
                        }
                    }
                });
            }

        }, null, "gift_video");

    }

    
    
    /**
     * Returns null for a null info or an empty name, and a null nameFile gives the folder path
     * ending in a separator. For example, name "dream" and nameFile "a.json" give
     * <root>/dream/a.json.
     */
    public String getConfigFilePath(AIExplainDreamConfigInfo info,String nameFile) {
        if (info == null || TextUtils.isEmpty(info.name)) {
            return null;
        }
        return getRootDir() + File.separator + info.name + File.separator + (nameFile == null ? "" : nameFile);
    }

    /**
     * Only checks that the zip exists; it says nothing about whether it was unpacked.
     */
    public boolean isConfigDownloaded(String name) {
        String configPath = FileUtilsLite.getAiExplainDreamConfigDir() + name + ".zip";
        File file = new File(configPath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * True only for an existing, non-empty folder. An empty folder is deleted as a side effect, so
     * calling this also cleans up.
     */
    public boolean hasExtractedContent(String name) {
        String dir = FileUtilsLite.getAiExplainDreamConfigDir() + name;
        File file = new File(dir);
        if (file.exists() && file.isDirectory()) {
            String[] list = file.list();
            if (list != null && list.length > 0) {
                return true;
            } else {
                file.delete();
                return false;
            }
        }
        return false;
    }


    public void prepareConfig(final AIExplainDreamConfigInfo configInfo, OnDownloadAIConfigListener dailyTaskListener) {
        JobWorker.submit(new JobWorker.Task<Void>() {
            @Override
            public Void doInBackground() {
                // A null config or an empty res does nothing. Both branches pass a null callback,
                // so no result is reported back from here.
                if (configInfo != null && !TextUtils.isEmpty(configInfo.res)) {

                    if (isConfigDownloaded(configInfo.name)){
                        extractConfigZip(configInfo, null);
                    }
                    else {
                        downloadConfig(configInfo, null);
                    }
                    return super.doInBackground();

                }

                return null;
            }

            @Override
            public void onComplete(Void aVoid) {
                super.onComplete(aVoid);
            }
        });
    }

    public void prepareConfigFromJson(String json, OnDownloadAIConfigListener dailyTaskListener) {
        // Empty or unparsable JSON is ignored without any callback.
        if (TextUtils.isEmpty(json)) return;
        AIExplainDreamConfigInfo configInfo = JSONUtils.fromJson(AIExplainDreamConfigInfo.class, json);
        if (configInfo == null) return;
        prepareConfig(configInfo, dailyTaskListener);
    }

    public interface OnDownloadAIConfigListener {
        public void onResult(AIExplainDreamConfigInfo info);
    }
}
