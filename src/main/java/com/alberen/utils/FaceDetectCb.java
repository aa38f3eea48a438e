package com.alberen.utils;

import android.graphics.PointF;

/**
 * Supplies the face landmarks of the current frame to a face effect: fills points and returns
 * true when a face was detected.
 */
public interface FaceDetectCb {
    boolean onGetFace(PointF[] points);
}
