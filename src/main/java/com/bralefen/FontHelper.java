package com.bralefen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small helpers of the early screens: the app's typeface, the status bar height, the cache of
 * downloaded images (one file per url under the app's cache folder, named by the url's MD5) and
 * the folder of recorded frames.
 */
public class FontHelper {

    private static Typeface typeface;

    /** The typeface of the app's inputs: the default sans serif (no font file ships with the app). */
    public static synchronized Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        }
        return typeface;
    }

    /** The height of the status bar in pixels (0 when the system names none). */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The numeric part of a user id ("u123" gives "123"; no digits gives "0"). */
    public static String parseUid(String userId) {
        if (userId == null) {
            return "0";
        }
        String digits = userId.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? "0" : digits;
    }

    /** The cache file of an image url. */
    private static File cacheFile(Context context, String url) {
        File dir = new File(context.getCacheDir(), "images");
        return new File(dir, MD5Util.md5(url));
    }

    /** Whether the image of the url is in the cache. */
    public static boolean isCached(Context context, String url) {
        return context != null && !TextUtils.isEmpty(url) && cacheFile(context, url).isFile();
    }

    /** Puts downloaded image bytes into the cache of the url; false on failure. */
    public static boolean cacheImage(Context context, String url, byte[] data) {
        if (context == null || TextUtils.isEmpty(url) || data == null) {
            return false;
        }
        File file = cacheFile(context, url);
        file.getParentFile().mkdirs();
        return writeFile(data, file.getPath());
    }

    public static boolean isImageCached(Context context, String url) {
        return isCached(context, url);
    }

    /** The cached image of the url, or null. */
    public static Bitmap getBitmap(Context context, String url) {
        if (!isCached(context, url)) {
            return null;
        }
        return BitmapFactory.decodeFile(cacheFile(context, url).getPath());
    }

    public static Bitmap getBitmap(String url) {
        return getBitmap(AppEnvLite.getContext(), url);
    }

    /** The cached image scaled to size x size pixels, or null. */
    public static Bitmap getBitmap(Context context, String url, int size) {
        Bitmap bitmap = getBitmap(context, url);
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    /** The cached image scaled down so that its width is at most maxWidth, or null. */
    public static Bitmap loadScaledBitmap(Context context, String url, float maxWidth) {
        Bitmap bitmap = getBitmap(context, url);
        if (bitmap == null || bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        return BitmapUtilsLite.scaleBitmapToWidth(bitmap, maxWidth);
    }

    /** The image of a local file path, or null. */
    public static Bitmap loadBitmap(Context context, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** The folder (ending in a separator) where recorded frames are written; it is created. */
    public static String getSavePath(Context context) {
        File dir = context.getExternalFilesDir("record");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "record");
        }
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /** Writes the bytes to the file (replacing it); false on failure. */
    public static boolean writeFile(byte[] data, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A praise heart that floats up the live screen, its colour taken from who sent it in which room. */
    public static CharSequence createIcon(String uid, int liveId) {
        android.text.SpannableString heart = new android.text.SpannableString("\u2665");
        float hue = Math.abs((uid + "/" + liveId).hashCode() % 360);
        heart.setSpan(new android.text.style.ForegroundColorSpan(android.graphics.Color.HSVToColor(new float[]{hue, 0.6f, 1f})),
                0, 1, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return heart;
    }

    /** The text of something that floats up the live screen: what it is and its value. */
    public static CharSequence createText(String type, String value) {
        return value == null ? type : type + " " + value;
    }
}
