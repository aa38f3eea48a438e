package org.webrtc;

import android.graphics.PointF;

/**
 * Stand-in for the live-cloud WebRTC build's frame drawer (that build is not served by any
 * registry): an overlay that draws on the preview or the encoded frames and follows the detected
 * face (points, pose angles and the number of points).
 */
public interface GPDrawer {
    void setFacePositions(PointF[] positions, float[] facePose, int pointLength);

    void release();
}
