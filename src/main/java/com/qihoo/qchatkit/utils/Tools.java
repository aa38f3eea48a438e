package com.qihoo.qchatkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Small view helpers of the group-chat screens.
 */
public class Tools {

    /**
     * dp to whole pixels, rounded.
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int dipToPixel(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * True when the app is built debuggable.
     */
    public static boolean isApkDebugable(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Shows the title text in the screen's title view. Does nothing without a title view.
     */
    public static void setTitleContent(Activity activity, TextView titleView, String title) {
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
    }

    /**
     * Focuses the view and opens the soft keyboard for it.
     */
    public static void showSoft(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Closes the screen; a null activity is ignored.
     */
    public static void finish(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }
}
