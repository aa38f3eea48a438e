package com.bribenor;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import com.bralefen.base.BaseApplication;

/**
 * The rotation of the device's default display, as the camera surfaces need it.
 */
public final class DisplayProxy {
    public static final int ROTATION_0 = Surface.ROTATION_0;
    public static final int ROTATION_90 = Surface.ROTATION_90;
    public static final int ROTATION_180 = Surface.ROTATION_180;
    public static final int ROTATION_270 = Surface.ROTATION_270;

    private DisplayProxy() {
    }

    /** ROTATION_0 when there is no display to ask. */
    public static int getDefaultDisplayRotation() {
        Context context = BaseApplication.getContext();
        WindowManager windowManager = context != null
                ? (WindowManager) context.getSystemService(Context.WINDOW_SERVICE) : null;
        return windowManager != null ? windowManager.getDefaultDisplay().getRotation() : ROTATION_0;
    }
}
