package com.bralefen.detail.refactor;

import com.bralefen.utils.NumberUtils;

/** The watch list's hooks: the least watched time (seconds) before quitting a live asks to follow its anchor. */
public class WatchesListActivityHook {

    private static volatile int quitFollowMinTime;

    /** A value that is no number leaves the time as it was. */
    public static void setQuitFollowMinTime(String value) {
        quitFollowMinTime = NumberUtils.parseIntOr(value, quitFollowMinTime);
    }
}
