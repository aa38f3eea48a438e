/*
 * Screen measurement helpers for an Activity: density, dpi, pixel resolution and physical size,
 * plus a call that hides the system bars. Instance methods delegate to overloads taking the stored
 * activity, and those overloads return 0 or null when the activity is null. Resolution and size
 * read the display's real dimensions, so areas under system bars count, and resolution is
 * reordered to match the current orientation.
 */
package com.welsatix.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.SizeF;
import android.view.Display;
import android.view.View;

import com.welsatix.math.MTMathUtils;
import com.welsatix.tools.MTReflectionHelper;

/**
 * Silences lint API-level warnings for calls such as Display.getRealSize and SizeF.
 */
@SuppressLint("NewApi")
public class MTWinUtils {

    private static final String TAG = "MTWinUtils";

    /**
     * Set once by the constructor and may be null; every instance method reads it.
     */
    private Activity mActivity;

    public MTWinUtils(Activity activity) {

        mActivity = activity;
    }

    /**
     *
     * @return 屏幕的倍率，比如是1.2 或者1.5；activity为空时返回0
     */
    public float getScreenDensity() {
       return getScreenDensity(mActivity);
    }

    /**
     *
     * @return 具体的屏幕密度，比如是 240px 或者 320px
     */
    public int getScreenDensityDpi() {
       return getScreenDensityDpi(mActivity);
    }

    /**
     * 获取屏幕的物理尺寸大小，单位为英寸
     * @return
     */
    public SizeF getScreenPhysicXYByInch() {

       return getScreenPhysicXYByInch(mActivity);
    }

    public SizeF getScreenPhysicXYByMm() {

        return getScreenPhysicXYByMm(mActivity);
    }
    /**
     * 获取屏幕的绝对分辨率
     * @return 具体的分辨率数值 会随横竖屏而变化
     */
    public MTSize getScreenResolution(){

        return getScreenResolution(mActivity);
    }

    /**
     * 隐藏导航栏，注意系统需要支持，即有底部虚拟导航栏
     */
    public void hideVirtualButton() {
        try {
            // Each flag is read from View by reflection and unboxed, then ORed into one mask
            // passed to setSystemUiVisibility on the decor view.
            int uiOptions = (Integer) MTReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION") //hide底部Nav之一

                    | (Integer) MTReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN")

                    | (Integer) MTReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION") //hide底部Nav之二

                    | (Integer) MTReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN")
                    | (Integer) MTReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY")
                    |(Integer) MTReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE")

                    ; // 隐藏的时候使用sticky，用户滑动边缘，两侧会出现bar，之后会自动消失
            MTReflectionHelper.invokeInstanceMethod(mActivity.getWindow().getDecorView(), "setSystemUiVisibility", new Class[] { Integer.TYPE }, new Object[] { uiOptions });

        } catch (NullPointerException e) {
            // A null activity, or a constant that comes back null and is unboxed, throws
            // NullPointerException, which is logged and swallowed; other exceptions still
            // propagate.
            MTLog.e(TAG, "hideVirtualButton", e);
        }
    }

    public static float getScreenDensity(Activity activity) {

        if(activity == null){
            return 0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // density is the scale against 160 dpi, e.g. 1.5 on a 240 dpi screen.
        return metrics.density;
    }

    public static int getScreenDensityDpi(Activity activity) {

        if(activity == null){
            return 0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.densityDpi;
    }

    public static boolean isOrientationVertical(int screenOrientation) {

        // True only for ORIENTATION_PORTRAIT; any other value, including undefined, gives false.
        return Configuration.ORIENTATION_PORTRAIT == screenOrientation ? true : false;  //  1
    }

    public static boolean isOrientationHorizontal(int screenOrientation)  {

        return Configuration.ORIENTATION_LANDSCAPE == screenOrientation ? true : false ;
    }

    public static MTSize getScreenResolution(Activity activity){

        if(activity == null){
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        Display disp = activity.getWindowManager().getDefaultDisplay();
        disp.getMetrics(metrics);
        Point point = new Point();

        disp.getRealSize(point);  // 更真实的像素分辨率
        // getRealMetrics overwrites the values from getMetrics with the full display size,
        // including areas covered by system bars.
        disp.getRealMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int screenOrientation = activity.getResources().getConfiguration().orientation;
        // Swaps so width and height follow the orientation: in portrait, real metrics of 1920x1080
        // come back as 1080x1920.
        if ((isOrientationVertical(screenOrientation) && width > height) || ( isOrientationHorizontal(screenOrientation) && width < height)) {

            int temp = width;
            width = height;
            height = temp;
        }

        return new MTSize(width, height);
    }
    /**
     * 获取屏幕物理尺寸大小，单位为inch
     * @param activity
     * @return
     */
    public SizeF getScreenPhysicXYByInch(Activity activity) {


        if(activity == null){
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        Display disp=activity.getWindowManager().getDefaultDisplay();
        disp.getMetrics(metrics);
        Point point = new Point(0, 0);
        disp.getRealSize(point);
        // Inches are pixels over dots per inch on each axis, e.g. 1080 px / 400 xdpi = 2.7 in; the
        // dpi come from getMetrics, the pixels from getRealSize.
        float width = point.x / metrics.xdpi;
        float height = point.y / metrics.ydpi;

       return   new SizeF(width,height);
    }

    public SizeF getScreenPhysicXYByMm(Activity activity) {

        if(activity == null){
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        Display disp=activity.getWindowManager().getDefaultDisplay();
        disp.getMetrics(metrics);
        Point point = new Point(0, 0);
        disp.getRealSize(point);
        float width = point.x / metrics.xdpi;
        float height = point.y / metrics.ydpi;

        // Same inch figures as getScreenPhysicXYByInch, each passed through
        // MTMathUtils.getInch2Mm.
        return   new SizeF(MTMathUtils.getInch2Mm(width),MTMathUtils.getInch2Mm(height));
    }
}
