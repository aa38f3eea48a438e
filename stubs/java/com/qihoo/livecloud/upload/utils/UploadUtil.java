package com.qihoo.livecloud.upload.utils;

import java.io.File;

/** Stand-in of the live cloud upload SDK (not served): uploads nothing, holds only what the app calls. */
public class UploadUtil {
    public static String getFormToken(File file, String bucket, String ak, String sk) { return ""; }

    public static String getBlockToken(File file, String bucket, int queueNum, String ak, String sk) { return ""; }
}
