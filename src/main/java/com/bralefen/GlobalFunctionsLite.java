package com.bralefen;

import android.content.Context;
import android.graphics.Typeface;
import android.media.ExifInterface;

import android.view.View;

import com.bralefen.utils.DisplayUtils;

import java.io.File;
import java.io.IOException;

/**
 * App-wide helpers: the folders the app keeps its files in (each path ends with a separator), the
 * typeface of numbers and levels, and a few screen facts.
 */
public class GlobalFunctionsLite {

    // ---- folders ----

    private static String withSeparator(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /** The app's external files folder (internal when there is no external storage). */
    public static String getStorageDir(Context context) {
        File external = context.getExternalFilesDir(null);
        return withSeparator(external != null ? external : context.getFilesDir());
    }

    public static String getStoragePath(Context context) {
        return getStorageDir(context);
    }

    public static String getRootDirPath(Context context) {
        return getStorageDir(context);
    }

    /** The app's internal files folder. */
    public static String getAppDir(Context context) {
        return withSeparator(context.getFilesDir());
    }

    public static String getFilesPath(Context context) {
        return getAppDir(context);
    }

    public static String getDataDir(Context context) {
        return withSeparator(new File(context.getFilesDir(), "data"));
    }

    public static String getDocumentDir(Context context) {
        return withSeparator(new File(getStorageDir(context), "documents"));
    }

    public static String getPluginDir(Context context) {
        return withSeparator(new File(context.getFilesDir(), "plugins"));
    }

    /** Creates the folder (and its parents) when missing. */
    public static boolean ensureDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean makeDirs(String path) {
        return ensureDir(path);
    }

    // ---- typefaces ----

    /** The typeface of numbers, counts and levels: the bold system face. */
    public static Typeface getTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getTypeface(Context context) {
        return getTypeface();
    }

    public static Typeface getNumberTypeface() {
        return getTypeface();
    }

    public static Typeface getDigitTypeface() {
        return getTypeface();
    }

    public static Typeface getDigitTypeface(Context context) {
        return getTypeface();
    }

    public static Typeface getCustomTypeface() {
        return getTypeface();
    }

    public static Typeface getGlobalGridFont(Context context) {
        return getTypeface();
    }

    public static Typeface GetGlobalGridFont(Context context) {
        return getTypeface();
    }

    // ---- screen and pictures ----

    public static int getStatusBarHeight(Context context) {
        return DisplayUtils.getStatusBarHeight(context);
    }

    /** The space the status bar takes above the view's window content. */
    public static int getTopInset(View view) {
        return DisplayUtils.getStatusBarHeight(view.getContext());
    }

    /** How far the picture file is turned by its EXIF orientation (0, 90, 180 or 270). */
    public static int getPictureDegree(String fileName) {
        try {
            int orientation = new ExifInterface(fileName).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
