package com.qihoo.livecloud.utils;

import java.io.File;
import java.util.List;

/** Stand-in of the live cloud upload SDK (not served): uploads nothing, holds only what the app calls. */
public class ZipUtils {
    public static void zipFiles(List<File> arg0, File arg1) {}
}
