package com.bralefen.audio;

import android.text.TextUtils;

import com.aldania.player.SGPlayerInfo;

import java.io.File;

/**
 * Builds the segments that the local players add to their play lists.
 */
public final class PlayerUtils {
    private PlayerUtils() {
    }

    /**
     * A segment of the local file at path that plays rangeStart..rangeEnd (ms; no range when the
     * end is not past the start), or null when there is no such file.
     */
    public static SGPlayerInfo createPlayerInfo(String path, int rangeStart, int rangeEnd, boolean reverse) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        SGPlayerInfo info = new SGPlayerInfo();
        info.setUrl(path);
        info.setRangeStart(rangeStart);
        info.setRangeEnd(rangeEnd);
        info.setReverse(reverse);
        return info;
    }
}
