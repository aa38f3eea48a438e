// Stand-in for the person-segmentation SDK's entry class, which no registry serves. Its native
// library is not part of this build, so no model can be loaded: init reports failure, detectYUV
// fills no mask, and the callers treat segmentation as unavailable.
package com.qihoo.fabby;

public class QhFabbyApi {
    private QhFabbyApi() {
    }

    /** Loads the segmentation model; 0 or more once ready. Without the native SDK: -1. */
    public static int init(String modelPath) {
        return -1;
    }

    /**
     * Segments a YUV frame (rotation code, working size) into mask (maskSize square, edge stroke
     * and feather). Without the native SDK nothing is written and -1 is returned.
     */
    public static int detectYUV(byte[] yuv, int width, int height, int rotate, int resize, int[] mask,
                                int maskSize, int stroke, float feather) {
        return -1;
    }

    public static void destroy() {
    }
}
