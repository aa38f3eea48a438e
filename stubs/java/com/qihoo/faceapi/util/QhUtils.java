package com.qihoo.faceapi.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the face SDK's image helper (the SDK is not served by any registry): converts an
 * NV21 camera frame (a full-size Y plane followed by interleaved V/U samples of a quarter size)
 * into an ARGB_8888 bitmap, using the BT.601 integer conversion.
 */
public class QhUtils {
    public static Bitmap NV21ToRGBABitmap(byte[] nv21, int width, int height, Context context) {
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height * 3 / 2) return null;
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            int uvRow = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = (nv21[j * width + i] & 0xff) - 16;
                if (y < 0) y = 0;
                int uvIndex = uvRow + (i & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 262143);
    }
}
