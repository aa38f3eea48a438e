package com.FaceDetect;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

import com.qihoo.faceapi.util.QhFaceInfo;

/**
 * Finds faces in camera frames (NV21/I420: the luminance plane comes first) with Android's
 * FaceDetector. set_param gives the frame size and a scale the frame is reduced by before
 * detection; results (face rect, eyes, confidence) are in the reduced frame, turned upright by
 * the rotation given to detect, and mirrored for a front camera.
 */
public class FaceDetectManager {
    private static final int MAX_FACES = 4;
    /** Points kept per face: left eye, right eye, then the corners of the face rect. */
    private static final int POINTS_PER_FACE = 6;

    private int m_width = 0;
    private int m_height = 0;
    private int m_scale = 1;
    private byte[] m_data = null;
    private QhFaceInfo[] m_faces = new QhFaceInfo[0];

    /** Returns 0 for a usable frame size, -1 otherwise. The model path is not needed here. */
    public synchronized int set_param(String config, int width, int height, int scale) {
        if (width <= 0 || height <= 0) {
            return -1;
        }
        m_width = width;
        m_height = height;
        m_scale = Math.max(1, scale);
        m_data = null;
        m_faces = new QhFaceInfo[0];
        return 0;
    }

    /** Copies the frame that detect2 will look at. */
    public synchronized void setFaceData(byte[] data) {
        if (data == null) {
            m_data = null;
            return;
        }
        if (m_data == null || m_data.length != data.length) {
            m_data = new byte[data.length];
        }
        System.arraycopy(data, 0, m_data, 0, data.length);
    }

    /** Detects in the frame last given to setFaceData; returns the number of faces, or -1. */
    public synchronized int detect2(int rotation, int sensorRotation, boolean isFrontCamera) {
        if (m_data == null || m_width <= 0) {
            m_faces = new QhFaceInfo[0];
            return -1;
        }
        m_faces = find(m_data, m_width, m_height, rotation, isFrontCamera);
        return m_faces.length;
    }

    /** Detects in the given frame; returns the first face, or null when there is none. */
    public synchronized QhFaceInfo detect(byte[] data, int width, int height, int rotation, short flags, boolean isFrontCamera) {
        if (data == null || width <= 0 || height <= 0) {
            m_faces = new QhFaceInfo[0];
            return null;
        }
        m_faces = find(data, width, height, rotation, isFrontCamera);
        return m_faces.length > 0 ? m_faces[0] : null;
    }

    public synchronized int getFaceCount() {
        return m_faces.length;
    }

    /** The face found last at index, or null. */
    public synchronized QhFaceInfo getFaceInfo(int index) {
        return index >= 0 && index < m_faces.length ? m_faces[index] : null;
    }

    /**
     * Writes the points of face index into out (eyes, then the rect corners); entries beyond them
     * get the face's centre, so the points span exactly the face rect. Returns the number of
     * points the face has, or -1 when there is no such face.
     */
    public synchronized int get_face(int index, PointF[] out) {
        QhFaceInfo face = getFaceInfo(index);
        if (face == null || out == null) {
            return -1;
        }
        PointF[] points = face.getPointsArray();
        float cx = face.faceRect.exactCenterX();
        float cy = face.faceRect.exactCenterY();
        for (int i = 0; i < out.length; i++) {
            if (out[i] == null) {
                out[i] = new PointF();
            }
            if (i < points.length) {
                out[i].set(points[i]);
            } else {
                out[i].set(cx, cy);
            }
        }
        return points.length;
    }

    public synchronized void release() {
        m_data = null;
        m_faces = new QhFaceInfo[0];
    }

    private QhFaceInfo[] find(byte[] data, int width, int height, int rotation, boolean mirror) {
        int w = width / m_scale;
        int h = height / m_scale;
        int deg = ((rotation % 360) + 360) % 360;
        boolean swap = deg == 90 || deg == 270;
        int dw = (swap ? h : w) & ~1;
        int dh = swap ? w : h;
        if (dw <= 0 || dh <= 0 || data.length < width * height) {
            return new QhFaceInfo[0];
        }
        int[] pixels = new int[dw * dh];
        for (int y = 0; y < dh; y++) {
            for (int x = 0; x < dw; x++) {
                int ux = mirror ? dw - 1 - x : x;
                int sx;
                int sy;
                switch (deg) {
                    case 90: sx = y; sy = h - 1 - ux; break;
                    case 180: sx = w - 1 - ux; sy = h - 1 - y; break;
                    case 270: sx = w - 1 - y; sy = ux; break;
                    default: sx = ux; sy = y; break;
                }
                int luma = data[(sy * m_scale) * width + sx * m_scale] & 0xff;
                pixels[y * dw + x] = 0xff000000 | (luma << 16) | (luma << 8) | luma;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, dw, dh, Bitmap.Config.RGB_565);
        FaceDetector.Face[] found = new FaceDetector.Face[MAX_FACES];
        int count = new FaceDetector(dw, dh, MAX_FACES).findFaces(bitmap, found);
        bitmap.recycle();
        QhFaceInfo[] faces = new QhFaceInfo[count];
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
            FaceDetector.Face face = found[i];
            face.getMidPoint(mid);
            float eyes = face.eyesDistance();
            QhFaceInfo info = new QhFaceInfo();
            info.id = i;
            info.score = face.confidence();
            info.faceRect.set(Math.round(mid.x - eyes), Math.round(mid.y - eyes),
                    Math.round(mid.x + eyes), Math.round(mid.y + eyes * 1.5f));
            info.setPointsArray(new PointF[]{
                    new PointF(mid.x - eyes / 2, mid.y),
                    new PointF(mid.x + eyes / 2, mid.y),
                    new PointF(info.faceRect.left, info.faceRect.top),
                    new PointF(info.faceRect.right, info.faceRect.top),
                    new PointF(info.faceRect.left, info.faceRect.bottom),
                    new PointF(info.faceRect.right, info.faceRect.bottom)});
            info.pointsNum = POINTS_PER_FACE;
            faces[i] = info;
        }
        return faces;
    }
}
