package com.bralefen.utils;

import android.os.Environment;

import com.bralefen.env.AppEnvLite;

import java.io.File;

/** The app's folder on shared storage and the address the player is given for a network video. */
public class StorageUtils {

    /** The app's folder on shared storage (the player's screenshots go below it). */
    public static final File appDir = new File(Environment.getExternalStorageDirectory(), AppEnvLite.appFolderName);

    /** A network video is played from its own address. */
    public static String resolvePlayUri(String uri) {
        return uri;
    }
}
