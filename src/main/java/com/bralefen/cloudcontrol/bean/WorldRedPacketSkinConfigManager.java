/*
 * Keeps a local cache of red-packet skin packages described by a JSON config. parseConfig queues
 * every entry's id in pendingIds and hands the list to prepareResources. For each entry,
 * prepareResources deletes an existing unpacked folder and downloads again, unpacks a leftover
 * zip, or downloads the package into a folder named after the entry. Each entry ends in commitInfo
 * or skipInfo, both synchronized on the instance and sharing pendingIds, configInfos and
 * savedInfos. Only when pendingIds empties are the committed entries written back to preferences
 * as a map from id to JSON.
 */
package com.bralefen.cloudcontrol.bean;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.hjy.http.download.FileDownloadTask;
import com.hjy.http.download.PreDownloadManager;
import com.hjy.http.download.PreDownloadPriority;
import com.hjy.http.download.listener.OnDownloadingListener;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.R;
import com.bralefen.utils.StringUtilsLite;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorldRedPacketSkinConfigManager {

    /**
     * Marker file placed in the skin folder so Android's media scanner leaves the unpacked files
     * out of media listings.
     */
    private static final String NOMEDIA_FILE_NAME = ".nomedia";
    private static final String PATH_ZIP = ".zip";
    /**
     * Codes passed to onDownloadFailed from the success path; that handler does not read them and
     * decides only by whether an unpacked folder exists.
     */
    private static final int ERROR_SOURCE_FILE_NOT_FOUND = 3;
    private static final int ERROR_UNZIP_FAILED = 4;
    private static final int ERROR_FILE_RENAME_FAILED = 5;

    /**
     * A single thread, so unzips of leftover zips run one at a time in submission order.
     */
    private ExecutorService executor;
    /**
     * Entries that finished preparing, keyed by id as a string; filled by commitInfo and read when
     * persisting.
     */
    private ConcurrentHashMap<String, WorldRedPacketSkinConfigInfo> configInfos;
    private static volatile WorldRedPacketSkinConfigManager instance;
    /**
     * Ids of the current batch not yet committed or skipped; a plain list, touched after
     * construction only inside methods synchronized on this instance.
     */
    private List<String> pendingIds;
    /**
     * Persisted map from id to entry JSON, loaded at construction and rewritten whenever a batch
     * completes.
     */
    private Map<String, String> savedInfos;

    /**
     * Runs once through getInstance. Falls back to an empty map when toMap returns null, so later
     * code uses savedInfos without null checks.
     */
    private WorldRedPacketSkinConfigManager() {

        executor = Executors.newSingleThreadExecutor();
        configInfos = new ConcurrentHashMap<String, WorldRedPacketSkinConfigInfo>();
        pendingIds = new ArrayList<String>();

        createNoMediaFile();
        JSONUtils.fromJsonArray(WorldRedPacketSkinConfigInfo[].class,"");
        savedInfos = JSONUtils.toMap(PreferenceManagerLite.getWorldRedpacketSkinConfig());
        if (savedInfos == null) {
            savedInfos = new HashMap<String, String>();
        }

    }

    /**
     * Creates, if needed, the folder <root><subDir> that a package is unpacked into, and returns
     * it with a trailing separator.
     */
    private String ensureSubDir(String subDir) {
        String path = getRootDir() + subDir + File.separator;
        FileUtilsLite.mkdirs(path);
        return path;
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static final WorldRedPacketSkinConfigManager getInstance() {
        if (instance == null) {
            synchronized (WorldRedPacketSkinConfigManager.class) {
                if (instance == null) {
                    instance = new WorldRedPacketSkinConfigManager();
                }
            }
        }

        return instance;
    }

    /**
     * Creates the folder on every call, so callers can write into it even if it was removed
     * meanwhile.
     */
    private static String getRootDir() {
        String path = FileUtilsLite.getWorldRedpacketConfigDir();
        FileUtilsLite.mkdirs(path);
        return path;
    }


    private static String joinRootPath(String path) {
        return getRootDir() + path;
    }

    /**
     * Both paths are resolved canonically, so "..", "." and symlinks apply before comparing. With
     * baseDir "/data/skins", name "a" gives "/data/skins/a" and passes, while "../x" gives
     * "/data/x" and fails. The separator is appended so a sibling such as "/data/skins2" does not
     * match. Null names and resolution errors give false.
     */
    private static boolean isInsideDir(String baseDir, String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir, name).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    private void createNoMediaFile() {
        String noMediaPath = FileUtilsLite.getWorldRedpacketConfigDir();
        FileUtilsLite.mkdirs(noMediaPath);
        File file = new File(noMediaPath, NOMEDIA_FILE_NAME);

        // Created only once; a failure is printed and otherwise ignored, leaving the folder usable
        // without the marker.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Unpacks a zip left from an earlier run, <root><name>.zip, into <root><name> on the
     * single-thread executor, then commits the entry on success or skips it otherwise.
     */
    private void unzipPackage(final WorldRedPacketSkinConfigInfo info) {

        executor.submit(new Runnable() {
            @Override
            public void run() {
                String parentPath = FileUtilsLite.getWorldRedpacketConfigDir();
                if (!isInsideDir(parentPath, info.name)) {
                    skipInfo(info);
                    return;
                }
                String zipPath = parentPath + info.name;

                if (FileUtilsLite.unzipFile(zipPath + PATH_ZIP, ensureSubDir(info.name))) {
                    commitInfo(info);
                } else {
                    skipInfo(info);
                }

                // Deleted whatever the outcome, so hasZipFile is false for this name afterwards.
                FileUtilsLite.deleteFile(zipPath + PATH_ZIP);

            }
        });

    }


    /**
     * Deletes depth first, children before their directory, because File.delete removes only empty
     * directories.
     */
    public void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        file.delete();
    }

    public void deleteDir(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }

        File dir = new File(dirPath);
        deleteRecursively(dir);
    }

    /**
     * Names resolving outside the skin folder are ignored. The deletion runs on the IO worker, so
     * this returns before it is done.
     */
    public void deleteSkinAsync(final String skinName) {
        if (!isInsideDir(getRootDir(), skinName)) {
            return;
        }
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                deleteDir(joinRootPath(skinName));
            }
        });
    }


    /**
     * Entries with no res, or a name that would escape the root directory, are ignored; a rejected
     * name or a failed download takes its id off the pending ids.
     */
    public void downloadPackage(final WorldRedPacketSkinConfigInfo info) {



        if (info == null || TextUtils.isEmpty(info.res)) {
            return;

        }
        final String packageName = info.name;
        if (!isInsideDir(getRootDir(), packageName)) {
            skipInfo(info);
            return;
        }
        // filepath is the unpacked folder; the downloaded file is moved to filepath + ".zip"
        // beside it before unpacking.
        final String filepath = getRootDir() + File.separator + packageName;

        PreDownloadManager.getInstance().addDownloadTask(packageName, info.res, getRootDir(), 80, PreDownloadPriority.DOWNLOAD_PRIORITY, PreDownloadPriority.QUEUE_PRIORITY, new OnDownloadingListener() {
            @Override
            public void onDownloadFailed(FileDownloadTask fileDownloadTask, final int errorCode, final String errorDescription) {

                // Removes any partial archive, then falls back to a folder unpacked earlier. If a
                // non-empty one exists, the entry is committed with the new info; otherwise it is
                // skipped.
                FileUtilsLite.deleteRecursive(new File(FileUtilsLite.getWorldRedpacketConfigDir() + File.separator + info.name + PATH_ZIP));

                if (hasUnzippedDir(info.name)) {
                    commitInfo(info);
                } else {
                    skipInfo(info);
                }
            }

            @Override
            public void onDownloadSuccess(final FileDownloadTask fileDownloadTask, final File sourceFile) {

                // Rename and unzip run on the IO worker rather than on the thread that delivered
                // the callback.
                JobWorker.submit_IO(new Runnable() {
                    @Override
                    public void run() {


                        if (sourceFile != null && sourceFile.exists() && sourceFile.isFile()) {
                            try {

                                new StringBuilder().append("[reszip] name:").append(info.name).append(", load success");
                                File zipFile = new File(filepath + PATH_ZIP);
                                // renameTo reports failure by returning false rather than
                                // throwing, which leads to ERROR_FILE_RENAME_FAILED.
                                boolean isRename = sourceFile.renameTo(zipFile);
                                if (isRename) {
                                    String zipPath = zipFile.getAbsolutePath();
                                    boolean isSuccess = FileUtilsLite.unzipFile(zipPath, ensureSubDir(info.name));
                                    if (isSuccess) {
                                        commitInfo(info);
                                    } else {
                                        // delete unzip folder
                                        FileUtilsLite.deleteRecursive(new File(filepath));
                                        // The partial folder was just deleted, so the fallback in
                                        // onDownloadFailed finds no unpacked folder and skips the
                                        // entry.
                                        onDownloadFailed(fileDownloadTask, ERROR_UNZIP_FAILED, StringUtilsLite.getString(R.string.world_red_packet_skin_unzip_failed));
                                    }
                                    // delete zip file
                                    FileUtilsLite.deleteRecursive(zipFile);
                                } else {
                                    onDownloadFailed(fileDownloadTask, ERROR_FILE_RENAME_FAILED, StringUtilsLite.getString(R.string.world_red_packet_skin_rename_failed));
                                }
                            } catch (Exception e) {

                                // Any exception while moving or unpacking is reported as an unzip
                                // failure and ends in the same fallback.
                                onDownloadFailed(fileDownloadTask, ERROR_UNZIP_FAILED, StringUtilsLite.getString(R.string.world_red_packet_skin_unzip_failed));
                            }
                        } else {
                            onDownloadFailed(fileDownloadTask, ERROR_SOURCE_FILE_NOT_FOUND, StringUtilsLite.getString(R.string.world_red_packet_skin_file_missing));
                        }
                    }
                });
            }
        }, null, "gift_video");
    }


    /**
     * Joins the root folder and the name with no separator added; null or empty names give null.
     */
    public String getSkinPath(String skinName) {
        if (!TextUtils.isEmpty(skinName)) {
            String path = getRootDir() + skinName;
            return path;
        }
        return null;
    }

    /**
     * Builds <skin path>/<entry>, or null when either part is null or empty; the file need not
     * exist.
     */
    public String getSkinEntryPath(String skinName, String entry) {

        if (TextUtils.isEmpty(entry) || TextUtils.isEmpty(skinName)) {
            return null;
        }
        String path = getSkinPath(skinName) + File.separator + entry;
        return path;
    }

    /**
     * When the last pending id is removed, every committed entry's JSON replaces the stored value
     * under its id. Entries saved before but absent from configInfos are kept, the map is written
     * back, and the need-process flag is cleared. Example: saved {"1":A} and committed {"2":B}
     * give {"1":A,"2":B}.
     */
    public synchronized void commitInfo(final WorldRedPacketSkinConfigInfo info) {

        if (info == null) {
            return;
        }

        // Keyed as strings so ids match pendingIds and the keys of savedInfos.
        configInfos.put(String.valueOf(info.id), info);

        pendingIds.remove(String.valueOf(info.id));

        if (pendingIds.size() == 0) {
            for (Map.Entry<String, WorldRedPacketSkinConfigInfo> entry : configInfos.entrySet()) {
                if (savedInfos.size() > 0) {
                    String old = savedInfos.get(entry.getKey());
                    if (!TextUtils.isEmpty(old)) {
                        if (!TextUtils.equals(old, JSONUtils.toJson(entry.getValue()))) {
                            savedInfos.remove(entry.getKey());
                        }
                    }
                }
                savedInfos.put(entry.getKey(), JSONUtils.toJson(entry.getValue()));
            }
            String savedvalue = JSONUtils.toJson(savedInfos);
            PreferenceManagerLite.setWorldRedpacketSkinConfig(savedvalue);
            PreferenceManagerLite.setWorldRedpacketSkinConfigNeedProcess("");
        }


    }

    /**
     * A skin that cannot be prepared leaves pendingIds without being stored. When it was the last
     * one pending, the skins committed so far are persisted as commitInfo does.
     */
    private synchronized void skipInfo(final WorldRedPacketSkinConfigInfo info) {

        if (info == null) {
            return;
        }

        pendingIds.remove(String.valueOf(info.id));

        // If nothing was committed yet, nothing is persisted and the need-process flag is left as
        // it is.
        if (pendingIds.size() == 0 && configInfos.size() > 0) {
            // Re-commits an entry already stored, whose id is no longer pending, so the call only
            // triggers the persisting step. The monitor is reentrant, so entering the synchronized
            // commitInfo here does not block.
            commitInfo(configInfos.values().iterator().next());
        }
    }


    /**
     * True for any existing file or directory at <root><name>.zip.
     */
    public boolean hasZipFile(String name) {

        String path = FileUtilsLite.getWorldRedpacketConfigDir() + name + PATH_ZIP;
        File file = new File(path);
        if (file.exists()) {
            return true;
        }

        return false;

    }


    /**
     * True only for a non-empty directory in the skin folder. Names that resolve outside it give false.
     */
    public boolean hasUnzippedDir(String name) {

        if (!isInsideDir(FileUtilsLite.getWorldRedpacketConfigDir(), name)) {
            return false;
        }

        String path = FileUtilsLite.getWorldRedpacketConfigDir() + name;

        File file = new File(path);

        // An empty directory, or one whose listing returns null, is deleted and counts as absent,
        // so the entry falls through to the zip or download path.
        if (file.exists() && file.isDirectory()) {
            String[] children = file.list();

            if (children != null && children.length > 0) {
                return true;
            }
            // remove an empty or unreadable directory
            file.delete();

        }

        return false;
    }

    /**
     * Sharing the monitor with commitInfo and skipInfo keeps jobs of this batch from changing
     * pendingIds while ids are added. Nothing is queued when parsing yields null or no entries.
     */
    public synchronized void parseConfig(String mConfig) {

        if (TextUtils.isEmpty(mConfig)) {
            return;
        }

        List<WorldRedPacketSkinConfigInfo> tmpList = JSONUtils.fromJsonArray(WorldRedPacketSkinConfigInfo[].class, mConfig);

        if (tmpList == null || tmpList.size() == 0) {
            return;
        }


        // All ids are queued before any job starts, so commitInfo cannot persist until every entry
        // of this batch has committed or been skipped.
        for (WorldRedPacketSkinConfigInfo info : tmpList) {
            pendingIds.add(String.valueOf(info.id));
        }

        prepareResources(tmpList);

    }


    /**
     * Submits one background job per entry, and jobs may finish in any order. Callers that skip
     * parseConfig queue no ids, so commitInfo can persist right after the first entry commits.
     */
    public void prepareResources(final List<WorldRedPacketSkinConfigInfo> infos) {

        if (infos == null || infos.size() == 0) {
            return;
        }

        for (int i = 0; i < infos.size(); i++) {

            // Copied to a final local because the anonymous task may capture only effectively
            // final variables; the entry is read when the job runs.
            final int index = i;

            JobWorker.submit(new JobWorker.Task<Void>() {
                @Override
                public Void doInBackground() {

                    if (infos.get(index) == null || TextUtils.isEmpty(infos.get(index).res)) {
                        skipInfo(infos.get(index));
                        return null;
                    }

                    if (hasUnzippedDir(infos.get(index).name)) {

                        // The delete is queued on the IO worker, and this job goes straight on to
                        // the download without waiting for it.
                        deleteSkinAsync(infos.get(index).name);

                        downloadPackage(infos.get(index));

                    } else if (hasZipFile(infos.get(index).name)) {

                        unzipPackage(infos.get(index));

                    } else {

                        downloadPackage(infos.get(index));
                    }

                    return super.doInBackground();

                }

                @Override
                public void onComplete(Void result) {
                    super.onComplete(result);
                }
            });

        }

    }

}
