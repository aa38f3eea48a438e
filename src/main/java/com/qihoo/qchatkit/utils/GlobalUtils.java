package com.qihoo.qchatkit.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bralefen.env.AppEnvLite;

import java.io.File;

/**
 * Shared helpers of the group-chat screens: the main-thread handler, the network state, screen
 * changes, the soft keyboard, toasts and decoding of chat pictures to screen size.
 */
public class GlobalUtils {

    /** The app's package, where screens named by class name are started. */
    public static final String packageName = "com.bralefen";

    /** The error the chat SDK reports while it is not started (see QChatAgent). */
    private static final int ERROR_SDK_NOT_INIT = -999;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return handler;
    }

    public static boolean getInternetState(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the error means the chat SDK is not started, so the screen cannot work and closes. */
    public static boolean checkErrorInit(Activity activity, int errorCode) {
        return errorCode == ERROR_SDK_NOT_INIT;
    }

    public static void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Called right after a screen was started from activity; the new screen opens without animation. */
    public static void goActivity(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(0, 0);
        }
    }

    public static void throwPackageStartActivity(Context context, String packageName, String className, long userId) {
        throwPackageStartActivity(context, packageName, className, String.valueOf(userId));
    }

    /** Starts the screen className of packageName for the user userId (extra "uid"). */
    public static void throwPackageStartActivity(Context context, String packageName, String className, String userId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        intent.putExtra("uid", userId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showSoftKeyboard(Context context, View view) {
        Tools.showSoft(context, view);
    }

    public static void hidenSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /** Where pictures taken for the chat are kept (the camera album). */
    public static String getAlbumFolder() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Decodes the picture, scaled down by a power of two until it fits the screen; null when unreadable. */
    public static Bitmap compressBitmapByWH(Context context, byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        DisplayMetrics dm = (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
        int sample = 1;
        while (options.outWidth / (sample * 2) >= dm.widthPixels || options.outHeight / (sample * 2) >= dm.heightPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static BitmapDrawable getBitmapDrawable(Bitmap bitmap) {
        return new BitmapDrawable(AppEnvLite.getContext().getResources(), bitmap);
    }

    public static BitmapDrawable getBitmapDrawable(int resId) {
        Resources res = AppEnvLite.getContext().getResources();
        return new BitmapDrawable(res, BitmapFactory.decodeResource(res, resId));
    }
}
