package com.bralefen.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

/**
 * Small helpers used across the screens: whether an activity (or the activity behind a context)
 * can still show UI, soft keyboard, dialogs and popups, views, collections and version strings.
 */
public class Utils {
    /** The device's query id, as the device-id SDK reports it (ShuzilmWrapper.requestQueryId). */
    public static String queryId;


    // ---- activity state ----

    /** The activity behind a context (unwrapping ContextWrappers); null when there is none. */
    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (context instanceof Application) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** True when the context is null or an activity that is destroyed. */
    /** The system's notification service. */
    public static android.app.NotificationManager getNotificationManager() {
        return (android.app.NotificationManager) com.bralefen.base.BaseApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static boolean isActivityDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        Activity activity = activityOf(context);
        return activity != null && activity.isDestroyed();
    }

    /** True when the context is null or an activity that is finishing or destroyed. */
    public static boolean isActivityFinishing(Context context) {
        if (context == null) {
            return true;
        }
        Activity activity = activityOf(context);
        return activity != null && (activity.isFinishing() || activity.isDestroyed());
    }

    public static boolean isActivityFinished(Context context) {
        return isActivityFinishing(context);
    }

    public static boolean isActivityInvalid(Context context) {
        return isActivityFinishing(context);
    }

    public static boolean isContextInvalid(Context context) {
        return isActivityFinishing(context);
    }

    public static boolean isContextFinishing(Context context) {
        return isActivityFinishing(context);
    }

    public static boolean isContextDestroyed(Context context) {
        return isActivityDestroyed(context);
    }

    public static boolean isActivityValid(Context context) {
        return !isActivityFinishing(context);
    }

    public static boolean isActivityUsable(Context context) {
        return !isActivityFinishing(context);
    }

    /** Invalid, or (when checkHidden) without window focus. */
    public static boolean isActivityInvalidOrHidden(Activity activity, boolean checkHidden) {
        return isActivityFinishing(activity) || (checkHidden && !activity.hasWindowFocus());
    }

    public static boolean isLandscape(Context context) {
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context != null
                && context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    // ---- keyboard ----

    /** Opens the messaging app with body written, to the number given (none when empty). */
    public static void sendSms(String to, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (to == null ? "" : to)));
        intent.putExtra("sms_body", body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            com.bralefen.env.AppEnvLite.getContext().startActivity(intent);
        } catch (android.content.ActivityNotFoundException ignored) {
        }
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        hideSoftInputByToken(activity, focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken());
    }

    public static void hideSoftInput(Context context, View view) {
        if (context != null && view != null) {
            hideSoftInputByToken(context, view.getWindowToken());
        }
    }

    public static void hideSoftInputByToken(Context context, IBinder token) {
        InputMethodManager imm = context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    public static void showSoftInput(Context context, View view) {
        InputMethodManager imm = context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ---- dialogs and popups ----

    public static boolean isDialogShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    /** Dismisses a showing dialog unless its activity is already gone. */
    public static void dismissDialog(Dialog dialog) {
        if (isDialogShowing(dialog) && !isActivityDestroyed(dialog.getContext())) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // its window was already removed
            }
        }
    }

    public static boolean isPopupWindowShowing(PopupWindow popup) {
        return popup != null && popup.isShowing();
    }

    public static void dismissPopupWindow(PopupWindow popup) {
        if (isPopupWindowShowing(popup)) {
            popup.dismiss();
        }
    }

    // ---- views ----

    /** Sets the text of a view that may be null. */
    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /** Takes the view out of its parent. */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Readies a view to be added to a new parent: removes it from the old one. */
    public static void prepareView(View view) {
        removeFromParent(view);
    }

    // ---- collections and values ----

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static int getSize(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean objectEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Compares dotted version strings part by part as numbers ("9.10" is above "9.9"); a missing
     * part counts as 0 and a part that is no number as 0. Negative, zero or positive.
     */
    public static int compareVersion(String v1, String v2) {
        String[] a = v1 == null ? new String[0] : v1.trim().split("\\.");
        String[] b = v2 == null ? new String[0] : v2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? parse(a[i]) : 0;
            long y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parse(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isVersionAtLeast(String version, String minimum) {
        return compareVersion(version, minimum) >= 0;
    }

    // ---- device, apps and processes ----

    /** The system property ro.board.platform (the SoC, "kirin970"); Build.HARDWARE when unreadable. */
    public static String getBoardPlatform() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Object value = properties.getMethod("get", String.class, String.class).invoke(null, "ro.board.platform", "");
            if (value instanceof String && !((String) value).isEmpty()) {
                return (String) value;
            }
        } catch (ReflectiveOperationException ignored) {
            // hidden API unavailable
        }
        return android.os.Build.HARDWARE;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The name of the calling process. */
    public static String getProcessName(Context context) {
        return Application.getProcessName();
    }

    /** Whether the app's process is in the foreground. */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps a full-screen root below the status bar when {@code activity} draws under a translucent
     * one: the root's top padding grows by the bar's height. Without an activity nothing changes.
     */
    public static void setupRootView(Activity activity, ViewGroup root) {
        if (activity == null || root == null || activity.getWindow() == null) {
            return;
        }
        int flags = activity.getWindow().getAttributes().flags;
        if ((flags & android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            root.setPadding(root.getPaddingLeft(), root.getPaddingTop() + DisplayUtils.getStatusBarHeight(activity),
                    root.getPaddingRight(), root.getPaddingBottom());
        }
    }

    /**
     * A frame animation of the images at paths, in list order, each shown for frameDuration ms;
     * files that cannot be decoded are left out, and null is returned when none can.
     */
    public static AnimationDrawable createAnimationDrawable(Context context, int frameDuration, ArrayList<String> paths) {
        if (paths == null) {
            return null;
        }
        AnimationDrawable animation = new AnimationDrawable();
        for (String path : paths) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                animation.addFrame(new BitmapDrawable(context.getResources(), bitmap), frameDuration);
            }
        }
        if (animation.getNumberOfFrames() == 0) {
            return null;
        }
        return animation;
    }

    // ---- text ----

    /**
     * The string of formatRes filled with args, with args[highlightIndex] drawn in colorRes (where
     * it occurs in the text).
     */
    public static CharSequence getHighlightText(Context context, int formatRes, int colorRes, int highlightIndex, Object... args) {
        String text = context.getString(formatRes, args);
        android.text.SpannableString spannable = new android.text.SpannableString(text);
        if (args != null && highlightIndex >= 0 && highlightIndex < args.length && args[highlightIndex] != null) {
            String part = String.valueOf(args[highlightIndex]);
            int start = part.isEmpty() ? -1 : text.indexOf(part);
            if (start >= 0) {
                int color = androidx.core.content.ContextCompat.getColor(context, colorRes);
                spannable.setSpan(new android.text.style.ForegroundColorSpan(color), start, start + part.length(),
                        android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    // ---- pickers ----

    /**
     * Opens the system picker for one audio file; the pick comes back to the activity's
     * onActivityResult under requestCode.
     */
    public static void pickAudio(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The Uri that a camera app writes a photo to below API 29, where the evaluate dialog takes the
     * file's own Uri (from API 29 it asks the FileProvider).
     */
    public static Uri getUriForFile(Context context, java.io.File file) {
        return Uri.fromFile(file);
    }

	/** The device's Android id (Settings.Secure.ANDROID_ID). */
	public static String getSsaid() {
		return com.bralefen.env.AppEnvLite.getDeviceId();
	}

	/** The app's device id. */
	public static String getMuid() {
		return com.bralefen.env.AppEnvLite.getDeviceId();
	}
}
