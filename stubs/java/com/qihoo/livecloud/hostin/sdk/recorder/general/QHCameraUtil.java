package com.qihoo.livecloud.hostin.sdk.recorder.general;

import android.content.Context;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Stand-in for the co-hosting (host-in) SDK's camera helpers (the SDK is not served by any
 * registry): the platform and device checks the recorder branches on, and the display rotation in
 * degrees.
 */
public class QHCameraUtil {

    /** Android 2.2 (API 8) or later. */
    public static boolean isFroyo() {
        return Build.VERSION.SDK_INT >= 8;
    }

    /** The 2016 Nexus 6P, whose front camera is mounted upside down. */
    public static boolean is2016Nexus6P() {
        return "Nexus 6P".equalsIgnoreCase(Build.MODEL);
    }

    /** The rotation plus the degrees, within 0..359. */
    public static int addDegreesToRotation(int rotation, int degrees) {
        return ((rotation + degrees) % 360 + 360) % 360;
    }

    /** The default display's rotation in degrees (0, 90, 180 or 270). */
    public static int getDisplayRotationValue(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
