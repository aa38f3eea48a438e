package com.bralefen.dynamicloader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Files that features load at run time (see {@link FilesWishList}): each is downloaded from the
 * backend's "DynamicLoader/NAME" into the plugin folder, and a ".zip" is unpacked into the folder
 * of its name without the extension, which is what marks it ready. A download takes a map of file
 * names to weights (the share of the progress each file carries); files already there are
 * skipped, the others are fetched one after another, and the listener hears the progress and the
 * end on the main thread. A listener that is removed before the end hears nothing more.
 */
public class DynamicLoaderMgr {

    private static final DynamicLoaderMgr INSTANCE = new DynamicLoaderMgr();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<DynamicLoadListener> listeners = new ArrayList<>();

    private DynamicLoaderMgr() {
    }

    public static DynamicLoaderMgr getInstance() {
        return INSTANCE;
    }

    private static String dir() {
        return GlobalFunctionsLite.getPluginDir(AppEnvLite.getContext());
    }

    private static String urlOf(String name) {
        return "https://" + HttpConstant.HOST + "/DynamicLoader/" + name;
    }

    /** Where a file is ready: the unpacked folder of a ".zip", the file itself otherwise. */
    private static File readyFile(String name) {
        if (name.endsWith(".zip")) {
            return new File(dir(), name.substring(0, name.length() - 4));
        }
        return new File(dir(), name);
    }

    private static boolean isReady(String name) {
        return !TextUtils.isEmpty(name) && readyFile(name).exists();
    }

    /** Whether every named file is there (an empty or null list is). */
    public boolean isFilesReady(List<String> files) {
        if (files != null) {
            for (String f : files) {
                if (!isReady(f)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether the live link's engine is there. */
    public boolean isLoaded() {
        return isFilesReady(Arrays.asList(FilesWishList.LIANMAI));
    }

    /** The unpacked mediapipe face model, or null while it has not been downloaded. */
    public String getMediapipeModelPath() {
        String name = FilesWishList.MEDIAPIPE_FILES[0];
        return isReady(name) ? readyFile(name).getAbsolutePath() : null;
    }

    public void removeListener(DynamicLoadListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private boolean isListening(DynamicLoadListener listener) {
        synchronized (listeners) {
            return listeners.contains(listener);
        }
    }

    /** Downloads (and unpacks) the files of the map that are not there yet; weights as above. */
    public void downloadFiles(DynamicLoadListener listener, Map<String, Integer> files) {
        final Map<String, Integer> todo = new LinkedHashMap<>();
        int total = 0;
        int done = 0;
        if (files != null) {
            for (Map.Entry<String, Integer> e : files.entrySet()) {
                int weight = e.getValue() == null ? 0 : Math.max(0, e.getValue());
                total += weight;
                if (isReady(e.getKey())) {
                    done += weight;
                } else {
                    todo.put(e.getKey(), weight);
                }
            }
        }
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
        next(listener, new ArrayList<>(todo.keySet()), todo, done, total);
    }

    private void next(final DynamicLoadListener listener, final List<String> names,
                      final Map<String, Integer> weights, final int done, final int total) {
        if (names.isEmpty()) {
            finish(listener, true);
            return;
        }
        final String name = names.remove(0);
        final File target = new File(dir(), name);
        new PreDownloadFileRequest()
                .setUrl(urlOf(name))
                .setFilePath(target.getAbsolutePath())
                .setListener(new HttpListener<File>() {
                    @Override
                    public void onResponse(File file) {
                        if (name.endsWith(".zip")) {
                            File out = readyFile(name);
                            boolean ok = FileUtils.unzip(target.getAbsolutePath(), out.getAbsolutePath(), null);
                            target.delete();
                            if (!ok) {
                                FileUtils.deleteFile(out);
                                finish(listener, false);
                                return;
                            }
                        }
                        int now = done + weights.get(name);
                        progress(listener, total == 0 ? 1f : now / (float) total);
                        next(listener, names, weights, now, total);
                    }

                    @Override
                    public void onFailure(HttpError error) {
                        finish(listener, false);
                    }
                })
                .start();
    }

    private void progress(final DynamicLoadListener listener, final float value) {
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (isListening(listener)) {
                    listener.onProgress(value);
                }
            }
        });
    }

    private void finish(final DynamicLoadListener listener, final boolean success) {
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                boolean listening;
                synchronized (listeners) {
                    listening = listeners.remove(listener);
                }
                if (listening) {
                    listener.onComplete(success, success
                            ? DynamicLoadListener.CompleteType.SUCCESS : DynamicLoadListener.CompleteType.FAILED);
                }
            }
        });
    }
}
