package com.qihoo.qchatkit.utils;

import android.content.Context;

import com.bralefen.base.BaseApplication;

import java.io.File;

/** Where the chat keeps its files: downloaded pictures in the app's files folder, qchat/image. */
public class PathUtil {

    private static final PathUtil INSTANCE = new PathUtil();

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    /** The picture folder, made when missing. */
    public File getImagePath() {
        Context context = BaseApplication.getContext();
        File dir = new File(context.getFilesDir(), "qchat/image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
