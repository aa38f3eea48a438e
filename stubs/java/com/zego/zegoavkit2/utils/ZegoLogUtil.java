package com.zego.zegoavkit2.utils;

import android.content.Context;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): where its log would go. */
public class ZegoLogUtil {
    public static String getLogPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/zegologs";
    }
}
