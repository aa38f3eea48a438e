package com.bralefen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.bralefen.base.BaseApplication;

/**
 * Screen size, density and orientation of the device and unit conversions (dp, sp, px). Sizes
 * come from the application's resources (the system's before the application starts) and are
 * cached until refreshed.
 */
public class DisplayUtils {

    private static int screenWidth;
    private static int screenHeight;

    private static Context context() {
        return BaseApplication.getContext();
    }

    private static Resources resources() {
        Context c = context();
        return c != null ? c.getResources() : Resources.getSystem();
    }

    private static DisplayMetrics metrics() {
        return resources().getDisplayMetrics();
    }

    // ---- conversions ----

    public static int dip2px(float dp) {
        return dip2px(null, dp);
    }

    /** The same as {@link #dip2px(float)}, for whole dp values. */
    public static int dip2px(int dp) {
        return dip2px(null, (float) dp);
    }

    public static int dip2px(Context context, float dp) {
        float density = (context != null ? context.getResources().getDisplayMetrics() : metrics()).density;
        return (int) (dp * density + 0.5f);
    }

    /** Whole dp, as Kotlin callers pass an Int. */
    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }

    public static int dp2px(float dp) {
        return dip2px(dp);
    }

    public static int dpToPx(float dp) {
        return dip2px(dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPxForContext(Context context, float dp) {
        return dip2px(context, dp);
    }

    /** dp to px without rounding. */
    public static float dpToPxFloat(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                (context != null ? context.getResources() : resources()).getDisplayMetrics());
    }

    public static int spToPx(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                (context != null ? context.getResources() : resources()).getDisplayMetrics()) + 0.5f);
    }

    public static int px2dip(float px) {
        return (int) (px / metrics().density + 0.5f);
    }

    public static int px2dp(float px) {
        return px2dip(px);
    }

    public static int pxToDp(float px) {
        return px2dip(px);
    }

    /** The same as {@link #px2dip(float)}, for whole px values. */
    public static int px2dip(int px) {
        return px2dip((float) px);
    }

    // ---- resources ----

    public static int getColor(int colorRes) {
        Context c = context();
        return c != null ? ContextCompat.getColor(c, colorRes) : resources().getColor(colorRes, null);
    }

    public static float getDimension(int dimenRes) {
        return resources().getDimension(dimenRes);
    }

    public static int getDimensionPixelSize(int dimenRes) {
        return resources().getDimensionPixelSize(dimenRes);
    }

    public static int getDimensionPixelSize(Context context, int dimenRes) {
        return (context != null ? context.getResources() : resources()).getDimensionPixelSize(dimenRes);
    }

    public static int getDimensionPixel(Context context, int dimenRes) {
        return getDimensionPixelSize(context, dimenRes);
    }

    // ---- screen ----

    /** Re-reads the screen size (after a rotation or a window change). */
    public static void refreshDisplayInfo() {
        DisplayMetrics dm = metrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static void refreshScreenSize(Context context) {
        DisplayMetrics dm = (context != null ? context.getResources() : resources()).getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static void resetScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static int getScreenWidth() {
        if (screenWidth <= 0) {
            refreshDisplayInfo();
        }
        return screenWidth;
    }

    public static int getScreenWidth(Context context) {
        return (context != null ? context.getResources() : resources()).getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        if (screenHeight <= 0) {
            refreshDisplayInfo();
        }
        return screenHeight;
    }

    public static int getScreenHeight(Context context) {
        return (context != null ? context.getResources() : resources()).getDisplayMetrics().heightPixels;
    }

    public static int getWidth() {
        return getScreenWidth();
    }

    public static int getHeight() {
        return getScreenHeight();
    }

    /** The height of the whole display, system bars included. */
    public static int getRealHeight() {
        Context c = context();
        if (c != null) {
            WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                return wm.getCurrentWindowMetrics().getBounds().height();
            }
        }
        return getScreenHeight();
    }

    public static int getDisplayHeight() {
        return getRealHeight();
    }

    private static int systemDimen(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight() {
        return systemDimen(resources(), "status_bar_height");
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimen(context != null ? context.getResources() : resources(), "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimen(context != null ? context.getResources() : resources(), "navigation_bar_height");
    }

    // ---- orientation and shape ----

    public static boolean isLandscape() {
        return resources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(Context context) {
        return (context != null ? context.getResources() : resources()).getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(int width, int height) {
        return width > height;
    }

    public static boolean isPortrait(int width, int height) {
        return height >= width;
    }

    public static boolean isScreenLandscape() {
        return isLandscape();
    }

    /** 1 in landscape, 0 in portrait. */
    public static int getDisplayMode() {
        return isLandscape() ? 1 : 0;
    }

    /** Whether width:height is wider than 16:9. */
    public static boolean isWiderThan169(float width, float height) {
        return height > 0 && width / height > 16f / 9f;
    }

    /** The width a 16:9 picture of this height has. */
    public static int getFixed169Width(float width, float height) {
        return (int) (height * 16f / 9f);
    }

    /** A wide screen: the short side is at least 600dp (tablets, unfolded phones). */
    public static boolean isWideScreen(int width, int height) {
        return px2dip(Math.min(width, height)) >= 600;
    }

    public static boolean isLargeScreen(int widthDp, int heightDp) {
        return Math.min(widthDp, heightDp) >= 600;
    }

    /** A near-square screen (aspect below 4:3), as unfolded foldables have. */
    public static boolean isFoldScreen(int width, int height) {
        int min = Math.min(width, height);
        int max = Math.max(width, height);
        return min > 0 && (float) max / min < 4f / 3f;
    }

    public static boolean isMateX(int width, int height) {
        return isFoldScreen(width, height);
    }

    public static boolean isSmallScreen() {
        return px2dip(getScreenWidth()) < 360;
    }

    /** A display that is not a plain portrait phone screen: wide or fold screens. */
    public static boolean isSpecialDisplay() {
        return isWideScreen(getScreenWidth(), getScreenHeight()) || isFoldScreen(getScreenWidth(), getScreenHeight());
    }

    /** On special displays the gift list scrolls to the selected gift. */
    public static boolean isScrollToSelectedEnabled() {
        return isSpecialDisplay();
    }

    public static boolean shouldLocateSelectedGift() {
        return isSpecialDisplay();
    }

    /** The width of a side panel: a third of the long side on wide screens, else the full width. */
    public static int getSidePanelWidth() {
        int width = getScreenWidth();
        return isWideScreen(width, getScreenHeight()) ? Math.max(width, getScreenHeight()) / 3 : width;
    }

    // ---- window ----

    /** Hides (or shows again) the status bar of the activity's window. */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (activity == null) {
            return;
        }
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setFullscreen(Activity activity, boolean fullScreen) {
        setFullScreen(activity, fullScreen);
    }

    /** Turns the activity to landscape (or back to portrait). */
    public static void setLandscape(Activity activity, boolean landscape) {
        if (activity != null) {
            activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
