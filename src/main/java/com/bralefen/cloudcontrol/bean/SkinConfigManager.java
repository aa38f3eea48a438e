package com.bralefen.cloudcontrol.bean;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;

import java.io.File;

/**
 * Keeps the state of the unpacked app skin (stored in PreferenceManagerLite: effective flag,
 * folder and colours). When the cloud sends a skin with another md5, the skin saved before is
 * dropped: its folder is deleted and the stored state is cleared.
 */
public class SkinConfigManager {

    public interface OnSkinConfigChangedListener {
        void onSkinConfigChanged();
    }

    private static volatile SkinConfigManager instance;

    private SkinConfigManager() {
    }

    public static SkinConfigManager getInstance() {
        if (instance == null) {
            synchronized (SkinConfigManager.class) {
                if (instance == null) {
                    instance = new SkinConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the skin of the previously saved config {@code oldConfig} and tells the listener,
     * if any, once that is done.
     */
    public void onSkinConfigChanged(String oldConfig, OnSkinConfigChangedListener listener) {
        if (!TextUtils.isEmpty(oldConfig)) {
            String folder = PreferenceManagerLite.getSkinConfigFolderPath();
            if (!TextUtils.isEmpty(folder)) {
                deleteRecursive(new File(folder));
            }
            PreferenceManagerLite.setSkinConfigEffective(false);
            PreferenceManagerLite.setSkinConfigFolderPath("");
            PreferenceManagerLite.setSkinConfigColorsJson("");
        }
        if (listener != null) {
            listener.onSkinConfigChanged();
        }
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
