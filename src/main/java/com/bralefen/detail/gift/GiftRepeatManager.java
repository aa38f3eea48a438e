package com.bralefen.detail.gift;

import android.os.Handler;
import android.os.Looper;

import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.repeat.RepeatComboBean;
import com.bralefen.detail.gift.model.repeat.Webm;
import com.engine.logfile.LogManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the combo description of a repeat (combo) effect that GiftVideoManager has unpacked: the
 * folder's json file names, per orientation (f_l landscape, f_p portrait, n, p, pk), the animation
 * file and its size; each Webm's path is set to that file inside the folder. Listeners are told on
 * the main thread.
 */
public class GiftRepeatManager {
    private static final String TAG = "GiftRepeatManager";
    private static volatile GiftRepeatManager instance;

    public interface OnLoadPngListener {
        void onLoadFail(GiftEffectModel model);

        void onLoadSuccess(GiftEffectModel model, RepeatComboBean result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    public static GiftRepeatManager getInstance() {
        if (instance == null) {
            synchronized (GiftRepeatManager.class) {
                if (instance == null) {
                    instance = new GiftRepeatManager();
                }
            }
        }
        return instance;
    }

    private GiftRepeatManager() {
    }

    /** Loads the combo of an effect already downloaded and unpacked by GiftVideoManager. */
    public void loadPng(final GiftEffectModel model, final OnLoadPngListener listener) {
        executor.execute(() -> {
            final RepeatComboBean combo = model == null ? null : readCombo(GiftVideoManager.targetPath(model, true));
            if (listener == null) {
                return;
            }
            mainHandler.post(() -> {
                if (combo != null) {
                    listener.onLoadSuccess(model, combo);
                } else {
                    listener.onLoadFail(model);
                }
            });
        });
    }

    /** The combo described by the folder's json file, or null when there is none or it is unreadable. */
    static RepeatComboBean readCombo(String folder) {
        File[] files = new File(folder).listFiles((dir, name) -> name.toLowerCase().endsWith(".json"));
        if (files == null || files.length == 0) {
            return null;
        }
        Arrays.sort(files);
        try (Reader reader = new InputStreamReader(new FileInputStream(files[0]), StandardCharsets.UTF_8)) {
            RepeatComboBean combo = new Gson().fromJson(reader, RepeatComboBean.class);
            if (combo == null) {
                return null;
            }
            for (Webm webm : new Webm[]{combo.getF_l(), combo.getF_p(), combo.getN(), combo.getP(), combo.getPk()}) {
                if (webm != null && webm.getPath() == null && webm.getName() != null) {
                    webm.setPath(new File(folder, webm.getName()).getAbsolutePath());
                }
            }
            return combo;
        } catch (Exception e) {
            LogManager.getInstance().log(TAG, "repeat combo unreadable in " + folder + ": " + e);
            return null;
        }
    }
}
