package com.bralefen.detail;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * Addresses of the large guide images of the room, kept in preferences under their own names
 * (set when the room's config is loaded); empty when none was given.
 */
public class LargeSizeResManager {
    public static final LargeSizeResManager INSTANCE = new LargeSizeResManager();

    public static final String KEY_GUIDE_8S = "large_res_guide_8s_url";
    public static final String KEY_GUIDE_90S = "large_res_guide_90s_url";

    public String getGuide8sUrl() {
        return PreferenceManagerLite.getString(KEY_GUIDE_8S, "");
    }

    public String getGuide90sUrl() {
        return PreferenceManagerLite.getString(KEY_GUIDE_90S, "");
    }
}
