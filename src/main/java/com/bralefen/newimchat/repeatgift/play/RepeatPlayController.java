package com.bralefen.newimchat.repeatgift.play;

import android.graphics.Bitmap;

/**
 * Helpers of the IM chat's repeat-gift player (SpiritSurFaceView).
 */
public class RepeatPlayController {

    /**
     * The bitmap scaled to the given size; a missing or empty bitmap, or a size of zero, gives it back as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
