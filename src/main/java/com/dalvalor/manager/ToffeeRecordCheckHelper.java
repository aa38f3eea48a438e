package com.dalvalor.manager;

import android.content.Context;

import java.io.File;

/** Where the editor keeps the clips of the draft at hand (created when missing; ends in "/"). */
public class ToffeeRecordCheckHelper {

    public static String getRecordCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "record");
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
