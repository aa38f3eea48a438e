package com.bralefen.virtuallive.manager;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * The background the user's virtual (AR) live scene uses. The server's record (virtual preload
 * sync) replaces the stored choice; an empty id keeps it.
 */
public class VirtualLiveBackgroundManager {

    private static final String KEY_BACKGROUND = "virtual_live_selected_background_id";

    private VirtualLiveBackgroundManager() {
    }

    public static void updateBackground(String backgroundId) {
        if (TextUtils.isEmpty(backgroundId)) {
            return;
        }
        PreferenceManagerLite.putStringPref(KEY_BACKGROUND, backgroundId.trim());
    }
}
