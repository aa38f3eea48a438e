/*
 * Provides one stateless static check that samples a fixed grid of a bitmap's pixels and compares
 * their HSV colors pairwise.
 */
package com.taobao.idlefish.flutterboost;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Utils {
    /**
     * Samples 18 pixels on a grid and reports whether more than 10 pairs of them
     * differ noticeably in HSV space.
     */
    public static boolean hasDiverseColors(Bitmap bitmap) {
        if(bitmap == null) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Copies the whole bitmap, width times height ints, in rows of width.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] samples = new int[18];
        // Sample rows are 1 to 5 times height/6. Rows alternate 4 and 3 columns, each spaced at
        // width/(columns+1). The index formula packs them: row 0 fills 0-3, row 1 fills 4-6, row 2
        // fills 7-10, row 3 fills 11-13, row 4 fills 14-17.
        int sample_col_step = height / 6;
        for (int ii = 0; ii < 5; ++ii) {
            int total_cols = 4 - (ii % 2);
            for (int jj = 0; jj < total_cols; ++jj) {
                samples[ii * 3 + jj + (ii + 1) / 2] = pixels[(ii + 1) * sample_col_step * width + (width / (total_cols + 1)) * (jj + 1)];
            }
        }
        float[][] hsvs = new float[samples.length][3];
        for (int ii = 0; ii < samples.length; ++ii) {
            // Alpha is ignored. Android's hue runs 0 to 360 while saturation and value run 0 to 1,
            // so a hue gap of one degree alone reaches the distance of 1.
            Color.RGBToHSV((samples[ii] & 0x00ff0000) >> 16, (samples[ii] & 0x0000ff00) >> 8, (samples[ii] & 0x000000ff), hsvs[ii]);
        }
        int distance_count = 0;
        for (int ii = 0; ii < samples.length; ++ii) {
            for (int jj = ii + 1; jj < samples.length; ++jj) {
                double ss = Math.pow(hsvs[ii][0] - hsvs[jj][0], 2)
                        + Math.pow(hsvs[ii][1] - hsvs[jj][1], 2)
                        + Math.pow(hsvs[ii][2] - hsvs[jj][2], 2);
                if (Math.sqrt(ss) >= 1) {
                    distance_count++;
                }
            }
        }
        // Eighteen samples give 153 pairs, and at least 11 must differ.
        if (distance_count <= 10) {
            return false;
        }
        return true;
    }
}
