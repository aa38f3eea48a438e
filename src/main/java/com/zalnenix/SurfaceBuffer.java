package com.zalnenix;

import java.util.HashMap;
import java.util.Map;

/**
 * A queue of camera images that a producer fills and a surface renders: the images carry extras
 * (the camera's id for its orientation), and a listener hears when an image is available.
 */
public class SurfaceBuffer {
    public interface OnBufferAvailableListener {
        void onBufferAvailable(SurfaceBuffer surfaceBuffer);
    }

    /** One image and the extras its producer set on it. */
    public static class ImageBuffer {
        final Map<Extra, Integer> extras = new HashMap<>();
    }

    /** An extra value an image may carry. */
    public static final class Extra {
        public boolean isValid(ImageBuffer imageBuffer) {
            return imageBuffer != null && imageBuffer.extras.containsKey(this);
        }

        public int getValue(ImageBuffer imageBuffer) {
            Integer value = imageBuffer != null ? imageBuffer.extras.get(this) : null;
            return value != null ? value : 0;
        }
    }

    /** The id of the camera that took the image. */
    public static final Extra EXTRA_CAMERA_ORIENTATION = new Extra();
}
