/*
 * Adjusts a camera's preview frame-rate range so it can reach a requested rate, choosing from the
 * ranges the camera reports as supported. If applying the new range throws, the original range is
 * put back.
 */
package com.qihoo.livecloud.recorder.input.camera;

import android.hardware.Camera;

import java.util.List;

public class CameraUtils {
    /**
     * Static and synchronized, so calls for any camera run one at a time. Android preview fps
     * ranges are in thousandths of a frame per second, so 15 fps becomes 15000.
     */
    public static synchronized void setCameraFps(Camera camera, int iDesFps) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        int iDesiredFps = iDesFps * 1000;

        int[] range = new int[2];

        parameters.getPreviewFpsRange(range);
        try {
            // A search also runs when the maximum equals the target. For example, a current range
            // of [15000,15000] with a target of 15 still searches.
            if (range[0] < iDesiredFps || range[1] <= iDesiredFps) {
                List<int[]> array = parameters.getSupportedPreviewFpsRange();

                // With one supported range or none there is nothing else to choose, so the current
                // range is kept.
                if (array == null || array.size() <= 1) {
                    return;
                }

                int arraySize = array.size();
                int[] newRange = {range[0], range[1]};

                for (int i = 0; i < arraySize; ++i) {
                    int[] ranges = array.get(i);

                    // The first range whose bounds are both at or above the target wins outright.
                    // With target 15000 and supported ranges [7000,30000] then [15000,30000], the
                    // first fails (7000 < 15000) and the second is taken.
                    if (ranges[0] >= iDesiredFps && ranges[1] >= iDesiredFps) {
                        newRange[0] = ranges[0];
                        newRange[1] = ranges[1];
                        break;
                    }

                    // Fallback: among ranges at least as high as the current one on both bounds,
                    // keep the one with the largest minimum; on ties the later entry wins because
                    // of >=.
                    if (ranges[0] >= range[0] && ranges[1] >= range[1]) {
                        if (ranges[0] >= newRange[0]) {
                            newRange[0] = ranges[0];
                            newRange[1] = ranges[1];
                        }
                    }
                }

                parameters = camera.getParameters();
                parameters.setPreviewFpsRange(newRange[0], newRange[1]);
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            // Any failure while reading or applying parameters restores the range read at the
            // start. A failure of that restore is swallowed.
            try {
                parameters = camera.getParameters();
                parameters.setPreviewFpsRange(range[0], range[1]);
                camera.setParameters(parameters);
            } catch (Exception ee) {
                // ignore
            }
        }
    }


}
