package com.bralefen.detail.gift;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.SecurityUtils;
import com.hjy.http.download.PreDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads gift effect files into the gift video png folder and hands back where they lie: a zip
 * (png frames, repeat data) is unpacked into a folder of its own named after the effect's md5 (or
 * its url's md5 when it has none), any other file is kept as KEY.ext. A file already in place is
 * reported at once; a download whose md5 does not match is thrown away and reported failed.
 * Listeners are told on the main thread; requests for an effect that is already downloading wait
 * for that download.
 */
public class GiftVideoManager {
    private static final String TAG = "GiftVideoManager";
    private static volatile GiftVideoManager instance;

    public interface OnDownloadPngListener {
        void onDownloadSuccess(GiftEffectModel model, String path);

        void onDownloadFail(GiftEffectModel model);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, List<Pending>> pending = new HashMap<>();

    private static class Pending {
        final GiftEffectModel model;
        final OnDownloadPngListener listener;

        Pending(GiftEffectModel model, OnDownloadPngListener listener) {
            this.model = model;
            this.listener = listener;
        }
    }

    public static GiftVideoManager getInstance() {
        if (instance == null) {
            synchronized (GiftVideoManager.class) {
                if (instance == null) {
                    instance = new GiftVideoManager();
                }
            }
        }
        return instance;
    }

    private GiftVideoManager() {
    }

    /** Downloads a zip of png frames and unpacks it; success gives the folder. */
    public void downloadPng(GiftEffectModel model, OnDownloadPngListener listener) {
        download(model, true, listener);
    }

    /** Downloads an effect file; a zip is unpacked (success gives its folder), else the file's path. */
    public void downloadEffect(GiftEffectModel model, OnDownloadPngListener listener) {
        download(model, model != null && isZip(model), listener);
    }

    private static boolean isZip(GiftEffectModel model) {
        if (!TextUtils.isEmpty(model.ext)) {
            return "zip".equalsIgnoreCase(model.ext.replace(".", ""));
        }
        return model.url != null && model.url.toLowerCase().contains(".zip");
    }

    /** The folder (unpacked) or file the effect is stored under. */
    static String targetPath(GiftEffectModel model, boolean unpack) {
        String key = !TextUtils.isEmpty(model.md5) ? model.md5.toLowerCase() : MD5Util.md5(model.url);
        String dir = FileUtilsLite.getGiftVideoPngDir();
        if (unpack) {
            return dir + key + File.separator;
        }
        String ext = TextUtils.isEmpty(model.ext) ? "" : "." + model.ext.replace(".", "");
        return dir + key + ext;
    }

    private static boolean isInPlace(String path, boolean unpack) {
        File file = new File(path);
        if (unpack) {
            String[] names = file.list();
            return file.isDirectory() && names != null && names.length > 0;
        }
        return file.isFile() && file.length() > 0;
    }

    private void download(final GiftEffectModel model, final boolean unpack, OnDownloadPngListener listener) {
        if (model == null || TextUtils.isEmpty(model.url)) {
            deliver(new Pending(model, listener), null);
            return;
        }
        final String path = targetPath(model, unpack);
        synchronized (pending) {
            List<Pending> waiting = pending.get(path);
            if (waiting != null) {
                waiting.add(new Pending(model, listener));
                return;
            }
            waiting = new ArrayList<>();
            waiting.add(new Pending(model, listener));
            pending.put(path, waiting);
        }
        executor.execute(() -> {
            String result = isInPlace(path, unpack) ? path : fetch(model, path, unpack);
            List<Pending> waiting;
            synchronized (pending) {
                waiting = pending.remove(path);
            }
            if (waiting != null) {
                for (Pending one : waiting) {
                    deliver(one, result);
                }
            }
        });
    }

    /** Runs on the download thread; the path on success, else null. */
    private String fetch(GiftEffectModel model, String path, boolean unpack) {
        FileUtilsLite.makeDirs(FileUtilsLite.getGiftVideoPngDir());
        String downloadPath = unpack ? path.substring(0, path.length() - 1) + ".zip" : path + ".download";
        File file = PreDownloadManager.getInstance().getDownloader()
                .downloadSync(new File(downloadPath), path, model.url, null, null);
        if (file == null || !file.isFile()) {
            LogManager.getInstance().log(TAG, "download failed: " + model.url);
            return null;
        }
        if (!TextUtils.isEmpty(model.md5) && !model.md5.equalsIgnoreCase(SecurityUtils.getFileMd5(file))) {
            LogManager.getInstance().log(TAG, "md5 mismatch: " + model.url);
            FileUtilsLite.deleteRecursive(file);
            return null;
        }
        if (unpack) {
            boolean ok = FileUtilsLite.extractZipFile(file.getAbsolutePath(), path);
            FileUtilsLite.deleteRecursive(file);
            if (!ok || !isInPlace(path, true)) {
                FileUtilsLite.deleteRecursive(path);
                return null;
            }
            return path;
        }
        File target = new File(path);
        if (!file.renameTo(target)) {
            FileUtilsLite.deleteRecursive(file);
            return null;
        }
        return path;
    }

    private void deliver(final Pending one, final String result) {
        if (one.listener == null) {
            return;
        }
        mainHandler.post(() -> {
            if (result != null) {
                one.listener.onDownloadSuccess(one.model, result);
            } else {
                one.listener.onDownloadFail(one.model);
            }
        });
    }
}
