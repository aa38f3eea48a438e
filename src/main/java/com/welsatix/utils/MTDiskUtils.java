/*
 * Resolves the app's storage directories and creates them on disk. Most getters build
 * <base><name>/ on top of getBaseDir, which uses external storage when it is mounted and an
 * app-private dir otherwise, and they create the directory on every call. The danmaku and QR code
 * getters build on getCacheDir instead. Mount state is re-read on each call, so two calls can
 * return different roots if it changes between them. Paths from getBaseDir-based getters end with
 * a separator; paths from getCacheDir-based ones do not.
 */
package com.welsatix.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class MTDiskUtils {

    private static final String TAG = "MTDiskUtils";

    /**
     * 检测SD卡是否存在
     *
     * @return [true:存在SD卡;false:不存在SD卡]
     */
    public static boolean checkSDCard() {
        // True only for the fully mounted read-write state; read-only or removed media count as
        // absent, so getBaseDir and getCacheDir fall back to app-private storage.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 动画目录,目录内创建.nomedia文件
     */
    public static String getAnimDir() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseDir());
        sb.append("anim/");
        // createDir runs first so the directory exists before the .nomedia marker, which tells
        // media scanners to skip the animation files, is placed inside it.
        MTFileUtils.createDir(sb.toString());
        MTFileUtils.createNoMediaFile(sb.toString());
        return sb.toString();
    }

    /**
     * The base is the external storage root when mounted, otherwise the app-private "welsatix"
     * dir. Either way "welsatix" and a trailing separator are appended, so callers can append
     * names like "anim/" directly.
     */
    public static String getBaseDir() {
        StringBuffer sb = new StringBuffer();
        // sdcard存在
        if (checkSDCard()) {
            sb.append(getSdcardDir());
        } else {
            // getDir creates app_welsatix under the app data dir, so with the suffix below the
            // result looks like <data>/app_welsatix/welsatix/.
            sb.append(MTUtils.getContext().getDir("welsatix", Context.MODE_PRIVATE));
        }
        sb.append(File.separator);
        sb.append("welsatix");
        sb.append(File.separator);
        // Created on every call so the subfolder getters can rely on the base existing before they
        // create their own child.
        MTFileUtils.createDir(sb.toString());
        return sb.toString();
    }

    /**
     * 缓存文件存放的路径,外部缓存目录不可用时,自己在SDCard里创建目录
     */
    public static String getCacheDir() {
        String path = MTUtils.getContext().getCacheDir().getAbsolutePath();
        if (checkSDCard()) {
            // Cleared so that a null external cache dir, whose getAbsolutePath throws and is
            // swallowed, leaves the path empty and triggers the fallback below instead of
            // returning the private cache dir.
            path = "";
            try {
                path = MTUtils.getContext().getExternalCacheDir().getAbsolutePath();
            } catch (Exception e) {
            }
            // External cache is unavailable, so use <base>/welsatix/cache instead. That
            // directory is created here.
            if (TextUtils.isEmpty(path)) {
                File f = new File(getBaseDir(), "cache");
                MTFileUtils.createDir(f.getAbsolutePath());
                path = f.getAbsolutePath();
            }
        }
        // Returned with no trailing separator, which is why getDanmakuCacheDir and getQRCode add
        // File.separator themselves.
        return path;
    }

    public static String getChatLog() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseDir());
        sb.append("chatlog/");
        MTFileUtils.createDir(sb.toString());
        return sb.toString();
    }

    public static String getCrashDir() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseDir());
        sb.append("crash/");
        MTFileUtils.createDir(sb.toString());
        return sb.toString();
    }

    public static String getDanmakuCacheDir() {
        String path = getCacheDir() + File.separator + "danmaku";
        File file = new File(path);
        // mkdir creates only the last level, relying on getCacheDir's own directory already
        // existing; the path is returned whether or not mkdir succeeds.
        if (!file.exists()) {
            file.mkdir();
        }
        return path;
    }

    public static String getErrDir() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseDir());
        sb.append("err/");
        MTFileUtils.createDir(sb.toString());
        return sb.toString();
    }

    public static String getHttpDir() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseDir());
        sb.append("http/");
        MTFileUtils.createDir(sb.toString());
        return sb.toString();
    }

    public static String getLogDir() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseDir());
        sb.append("log/");
        MTFileUtils.createDir(sb.toString());
        return sb.toString();
    }

    public static String getMusicDir() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseDir());
        sb.append("music/");
        MTFileUtils.createDir(sb.toString());
        return sb.toString();
    }

    /**
     * 私有的cache目录, /data/data/package name/cache
     */
    public static String getPrivateCacheDir() {
        return MTUtils.getContext().getCacheDir().getAbsolutePath();
    }

    public static String getQRCode() {
        String path = getCacheDir() + File.separator + "qrcode";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        return path;
    }

    public static String getRecSDPath() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseDir());
        sb.append("rec_file/");
        MTFileUtils.createDir(sb.toString());
        return sb.toString();
    }

    /**
     * 返回完整的SD卡文件路径
     *
     * @param name [文件名,eg:index.html]
     */
    public static String getSDFileFullPath(String name) {
        // Does not check checkSDCard or create anything; e.g. name index.html gives <external
        // root>/index.html.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + name;
    }

    /**
     * 检测SD卡剩余空间
     *
     * @return 单位[MB]
     */
    public static long getSDFreeSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();// 块大小[byte]
        long availableBlocks = stat.getAvailableBlocksLong();// 可用块个数
        // Both factors are long, so the product does not overflow int, and integer division
        // truncates: 1,000,000 free blocks of 4096 bytes are 4,096,000,000 bytes, reported as 3906
        // MB.
        return availableBlocks * blockSize / 1024 / 1024;
    }

    public static String getSdcardDir() {
        // Unlike getBaseDir, this returns the external root even when checkSDCard is false.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getTempSDPath() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseDir());
        sb.append("temp/");
        MTFileUtils.createDir(sb.toString());
        return sb.toString();
    }

    public static String getThumbSDPath() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseDir());
        sb.append("thumb/");
        MTFileUtils.createDir(sb.toString());
        return sb.toString();
    }

    public static String getAudioSDPath() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseDir());
        sb.append("audio/");
        MTFileUtils.createDir(sb.toString());
        return sb.toString();
    }

    public static String getVideoSDPath() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseDir());
        sb.append("video/");
        MTFileUtils.createDir(sb.toString());
        return sb.toString();
    }
}
