package com.zalnenix;

/**
 * Tells which fingers of a normalized hand (see MPLandmarksNormalization) are stretched out: a
 * finger is stretched when its tip lies farther from the wrist than its middle joint. The result
 * has one bit per stretched finger: index 0x010, middle 0x020, ring 0x040, little 0x080, thumb 0x100
 * (0 before initialize).
 */
public class MPHandsClassifier {
    private static final int[][] FINGERS = {
            // tip, middle joint, bit
            {8, 6, 0x010}, {12, 10, 0x020}, {16, 14, 0x040}, {20, 18, 0x080}, {4, 3, 0x100},
    };
    private boolean initialized;

    public void initialize() {
        initialized = true;
    }

    public int classify(float[] landmarks) {
        if (!initialized || landmarks == null || landmarks.length < 21 * 3) {
            return 0;
        }
        int bits = 0;
        for (int[] finger : FINGERS) {
            if (distance(landmarks, finger[0]) > distance(landmarks, finger[1])) {
                bits |= finger[2];
            }
        }
        return bits;
    }

    private static float distance(float[] landmarks, int index) {
        float x = landmarks[index * 3] - landmarks[0], y = landmarks[index * 3 + 1] - landmarks[1], z = landmarks[index * 3 + 2] - landmarks[2];
        return (float) Math.sqrt(x * x + y * y + z * z);
    }
}
