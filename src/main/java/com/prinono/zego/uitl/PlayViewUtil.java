package com.prinono.zego.uitl;

import android.util.DisplayMetrics;

import com.bralefen.env.AppEnvLite;

/**
 * Size helpers of the play view and its H5 plugins: dp and px at the screen's density, and the
 * screen's size in px.
 */
public class PlayViewUtil {

    private static DisplayMetrics metrics() {
        return AppEnvLite.getContext().getResources().getDisplayMetrics();
    }

    /** dp to px, rounded: 50 dp at density 3 is 150 px. */
    public static int dp2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }

    /** px to dp, rounded: 300 px at density 3 is 100 dp. */
    public static int px2dip(float px) {
        return (int) (px / metrics().density + 0.5f);
    }

    public static int px2dip(int px) {
        return px2dip((float) px);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
