package com.zalnenix;

/**
 * Puts a hand's 21 landmarks (x, y, z each, in [-1, 1] with y up) into a frame of its own, so that
 * one classifier serves every image size and both hands: x is corrected for the image's aspect,
 * the wrist (landmark 0) goes to the origin, the wrist to middle-finger-base length (landmark 9)
 * becomes 1, and a left hand (handedness 1) is mirrored to look like a right one.
 */
public class MPLandmarksNormalization {
    public static void normalize(int handedness, float[] landmarks, int width, int height) {
        float aspect = (width > 0 && height > 0) ? (float) width / height : 1f;
        float wx = landmarks[0] * aspect, wy = landmarks[1], wz = landmarks[2];
        for (int i = 0; i < 21; ++i) {
            landmarks[i * 3] = landmarks[i * 3] * aspect - wx;
            landmarks[i * 3 + 1] -= wy;
            landmarks[i * 3 + 2] -= wz;
        }
        float palm = (float) Math.sqrt(landmarks[27] * landmarks[27] + landmarks[28] * landmarks[28] + landmarks[29] * landmarks[29]);
        float scale = palm > 0 ? 1f / palm : 1f;
        float mirror = handedness == 1 ? -1f : 1f;
        for (int i = 0; i < 21; ++i) {
            landmarks[i * 3] *= scale * mirror;
            landmarks[i * 3 + 1] *= scale;
            landmarks[i * 3 + 2] *= scale;
        }
    }
}
