package com.bralefen.xiehou.utils;

import com.bralefen.manager.PreferenceCacheManagerLite;

/** The meet stack's one-time hints, kept in preferences (off until shown). */
public class XiehouUtils {

    public static boolean isLikeTipShown() {
        return PreferenceCacheManagerLite.getBoolean("xiehou_like_tip_shown", false);
    }

    public static void setLikeTipShown(boolean shown) {
        PreferenceCacheManagerLite.setBoolean("xiehou_like_tip_shown", shown);
    }

    public static boolean isGuideShown() {
        return PreferenceCacheManagerLite.getBoolean("xiehou_guide_shown", false);
    }

    public static void setGuideShown(boolean shown) {
        PreferenceCacheManagerLite.setBoolean("xiehou_guide_shown", shown);
    }
}
