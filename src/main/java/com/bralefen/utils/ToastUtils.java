package com.bralefen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

/**
 * Shows toasts from any thread (they are posted to the main thread). A new toast replaces the one
 * still on screen. An empty text shows nothing. Where a call takes a boolean after the text it asks
 * for the long duration. appContext is set by the application's onCreate and used when a caller
 * passes no context.
 */
public class ToastUtils {

    private static final String TAG = "ToastUtils";

    public static Context appContext;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Toast current;

    private static Context context(Context context) {
        if (context != null) {
            return context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return appContext;
    }

    private static String text(Context context, int resId) {
        Context c = context(context);
        return c == null ? null : c.getString(resId);
    }

    /** Shows text; long selects the long duration, center puts it in the middle of the screen. */
    private static void showInternal(Context context, final CharSequence text, final boolean longDuration, final boolean center) {
        final Context c = context(context);
        if (c == null || TextUtils.isEmpty(text)) {
            return;
        }
        Runnable show = () -> {
            if (current != null) {
                current.cancel();
            }
            Toast toast = Toast.makeText(c, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            if (center) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            current = toast;
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }

    public static void cancelToast() {
        MAIN.post(() -> {
            if (current != null) {
                current.cancel();
                current = null;
            }
        });
    }

    /** Whether the app may show notifications (and with them toasts on some systems). */
    public static boolean isEnabled(Context context) {
        Context c = context(context);
        return c != null && NotificationManagerCompat.from(c).areNotificationsEnabled();
    }

    /** Unregisters a receiver; one that was not registered is ignored. */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "receiver was not registered: " + receiver);
        }
    }

    // ---- text, short ----

    public static void showToast(CharSequence text) {
        showInternal(null, text, false, false);
    }

    public static void showToast(Context context, CharSequence text) {
        showInternal(context, text, false, false);
    }

    public static void showToast(Context context, int resId) {
        showInternal(context, text(context, resId), false, false);
    }

    public static void showToast(Context context, CharSequence text, boolean longDuration) {
        showInternal(context, text, longDuration, false);
    }

    /** With center, in the middle of the screen; with cancelPrevious false, a toast on screen stays. */
    public static void showToast(Context context, CharSequence text, boolean longDuration, boolean center, boolean cancelPrevious) {
        if (!cancelPrevious) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                current = null;
            } else {
                MAIN.post(() -> current = null);
            }
        }
        showInternal(context, text, longDuration, center);
    }

    public static void show(CharSequence text) {
        showToast(null, text);
    }

    public static void show(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void show(Context context, int resId) {
        showToast(context, resId);
    }

    public static void show(Context context, CharSequence text, boolean longDuration) {
        showToast(context, text, longDuration);
    }

    public static void showShort(CharSequence text) {
        showToast(null, text);
    }

    public static void showShort(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showShort(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showShortToast(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showShortToast(Context context, CharSequence text, boolean longDuration) {
        showToast(context, text, longDuration);
    }

    public static void showText(CharSequence text) {
        showToast(null, text);
    }

    public static void showText(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showTextToast(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showTextToast(Context context, CharSequence text, boolean longDuration) {
        showToast(context, text, longDuration);
    }

    public static void showToastText(CharSequence text) {
        showToast(null, text);
    }

    public static void showToastText(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showMessage(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showMessage(Context context, CharSequence text, boolean longDuration) {
        showToast(context, text, longDuration);
    }

    public static void showToastMessage(Context context, CharSequence text, boolean longDuration) {
        showToast(context, text, longDuration);
    }

    public static void showToastWithDuration(Context context, CharSequence text, boolean longDuration) {
        showToast(context, text, longDuration);
    }

    public static void showToastWithFlag(Context context, CharSequence text, boolean longDuration) {
        showToast(context, text, longDuration);
    }

    public static void showInContext(Context context, CharSequence text, boolean longDuration) {
        showToast(context, text, longDuration);
    }

    public static void showCustom(Context context, CharSequence text, boolean longDuration) {
        showToast(context, text, longDuration);
    }

    public static void showCustomToast(Context context, CharSequence text, boolean longDuration) {
        showToast(context, text, longDuration);
    }

    public static void showCenterToast(Context context, CharSequence text, boolean longDuration) {
        showInternal(context, text, longDuration, true);
    }

    public static void showLongToast(Context context, CharSequence text) {
        showToast(context, text, true);
    }

    public static void showLongToast(Context context, CharSequence text, boolean longDuration) {
        showToast(context, text, longDuration);
    }

    /** Shown only in debug builds. */
    public static void showDebugToast(Context context, CharSequence text) {
        if (LivingLog.isDebug()) {
            showToast(context, text);
        }
    }

    // ---- string resources ----

    public static void showToastRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showResToast(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showResource(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showTextRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showToastById(Context context, int resId) {
        showToast(context, resId);
    }
}
