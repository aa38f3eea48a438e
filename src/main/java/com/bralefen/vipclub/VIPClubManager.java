package com.bralefen.vipclub;

import android.text.TextUtils;

import com.bralefen.utils.FileUtilsLite;

import java.io.File;

/**
 * VIP club upgrade effects: an effect is ready when its file (named by its res_id) is in the
 * preloaded resources folder.
 */
public class VIPClubManager {
    private static final VIPClubManager INSTANCE = new VIPClubManager();

    public static VIPClubManager getInstance() {
        return INSTANCE;
    }

    public boolean isEffectReady(String resId) {
        return !TextUtils.isEmpty(resId) && new File(FileUtilsLite.getPreloadResDir() + resId).isFile();
    }

    /** Nothing names where the effects come from; the folder is looked at again on the next check. */
    public void loadEffects() {
    }
}
