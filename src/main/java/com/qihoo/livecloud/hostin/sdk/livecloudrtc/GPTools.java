/*
 * Static helpers for the capture pipeline. One helper samples overall CPU usage from two reads of
 * /proc/stat. Another converts ARGB pixels to NV21 bytes. The other two reduce width and height to
 * a one-decimal aspect ratio and compare such ratios.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The type Gp tools.
 *
 */

public class GPTools {

    /**
     * Gets process cpu rate.
     *
     * @return the process cpu rate
     */
    public static String getProcessCpuRate() {
        // Index 0 holds the first sample of /proc/stat and index 1 the second.
        long totals[] = new long[2];
        long idles[] = new long[2];

        String Line = null;
        int procs = 0;

        for (int i = 0; i < 2; i++) {
            totals[i] = 0;
            idles[i] = 0;
            BufferedReader bufferedReader = null;
            try {
                FileReader fileReader = new FileReader("/proc/stat");
                bufferedReader = new BufferedReader(fileReader, 8192);
                int procs2 = 0;

                while ((Line = bufferedReader.readLine()) != null) {
                    // The second read stops after the same number of cpu lines the first read
                    // counted. This keeps both totals over the same set of lines.
                    if (i != 0 && procs2 >= procs) {
                        break;
                    }
                    if (Line.toLowerCase().startsWith("cpu")) {
                        procs2++;

                        int n = 0;
                        // The leading space skips the digit in names like "cpu0", so only the
                        // counter fields match.
                        Pattern searchPattern = Pattern.compile(" [0-9]+");
                        Matcher matcher = searchPattern.matcher(Line);
                        while (matcher.find()) {
                            String value = matcher.group(0);

                            try {
                                long tmp = Long.parseLong(value.trim());
                                totals[i] += tmp;
                                // The fourth counter on a cpu line is idle time. Every counter,
                                // idle included, adds to the total.
                                if (n == 3) {
                                    idles[i] += tmp;
                                }
                                n++;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    // first pass: pause after every line and remember how many cpu lines were seen
                    if (i == 0) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        procs = procs2;
                    }
                }

            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        double rate;

        // If either read failed (totals 0) or nothing changed, the result is -1, which prints as
        // "-100".
        if (totals[0] > 0 && totals[1] > 0 && totals[0] != totals[1]) {
            double total = (totals[1] - totals[0]) * 1.0;
            double idle = (idles[1] - idles[0]) * 1.0;
            // Busy share of the elapsed ticks. Example: 1000 total and 750 idle ticks give 0.25,
            // which prints as "25".
            rate = (total - idle) / total;
        } else {
            rate = -1;
        }

        return String.format("%.0f", rate * 100);

    }

    /**
     * Transform argb 2 nv 21.
     *
     * @param yuv      the yuv
     * @param argb     the argb
     * @param width_   the width
     * @param height_  the height
     */
    public static void transformARGB2NV21(byte[] yuv, int[] argb, int width_, int height_) {
        final int frameSize = width_ * height_;
        // NV21 layout: a full Y plane of width*height bytes, then interleaved V,U pairs at quarter
        // resolution. For even dimensions yuv needs width*height*3/2 bytes.
        int index_y = 0, index_uv = frameSize;

        int r_, g_, b_, y, u, v;

        for (int j = 0; j < height_; j++) {
            for (int i = 0; i < width_; i++) {
                // Alpha is discarded.
                r_ = (argb[i + j * width_] & 0x00ff0000) >> 16;
                g_ = (argb[i + j * width_] & 0x0000ff00) >> 8;
                b_ = (argb[i + j * width_] & 0x000000ff);

                // Integer BT.601 limited-range formulas. U and V use the signed shift because
                // their numerators can be negative. White (255,255,255) gives y=235 and u=v=128.
                y = ((66 * r_ + 129 * g_ + 25 * b_ + 128) >>> 8) + 16;
                u = ((-38 * r_ - 74 * g_ + 112 * b_ + 128) >> 8) + 128;
                v = ((112 * r_ - 94 * g_ - 18 * b_ + 128) >> 8) + 128;

                yuv[index_y++] = (byte) ((y < 0) ? 0 : ((y > 255) ? 255 : y));
                // Each V,U pair comes from the top-left pixel of its 2x2 block, with V stored
                // before U.
                if (j % 2 == 0 && i % 2 == 0) {
                    yuv[index_uv++] = (byte) ((v < 0) ? 0 : ((v > 255) ? 255 : v));
                    yuv[index_uv++] = (byte) ((u < 0) ? 0 : ((u > 255) ? 255 : u));
                }
            }
        }
    }

    /**
     * Equals boolean.
     *
     * @param one the one
     * @param two the two
     * @return the boolean
     */
    public static boolean equals(float one, float two) {
        // ceil of a non-negative difference is zero only when the difference is exactly zero, so
        // this is an exact comparison. Ratios from getRatio still match 1.0f, 1.3f and 1.7f
        // exactly.
        return ((int) (Math.ceil(Math.abs(one - two)))) == 0;
    }

    /**
     * Gets ratio of the larger to the smaller value, floored to one decimal.
     *
     * @param log2X the first value
     * @param log2Y the second value
     * @return the ratio
     */
    public static float getRatio(int log2X, int log2Y) {
        // Flooring drops the second decimal, so 1920/1080 = 1.777 becomes 1.7 and 1280/960 = 1.333
        // becomes 1.3. Argument order does not matter.
        return (float) (Math.floor((float) (Math.max(log2X, log2Y)) / ((float) (Math.min(log2X, log2Y))) * 10.0) / 10.0);
    }
}
