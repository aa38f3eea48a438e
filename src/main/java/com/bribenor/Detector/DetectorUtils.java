/*
 * Holds shared mask constants and the callback and detector interfaces that connect frame
 * producers to detectors. Producers notify state listeners when a CPU buffer, raw RGB buffer or
 * texture becomes available or is reset; the base detectors implement the buffer and texture
 * variants, and the per-frame listeners return an int status. Each detector interface pairs an
 * open taking a mask with a close taking the same mask, matching the bit bookkeeping in the base
 * classes.
 */
package com.bribenor.Detector;

import android.content.Context;
import android.graphics.PointF;

import com.zalnenix.MPUtils;
import com.bribenor.FaceUBaseSurface;
import com.bribenor.Node.Framebuffers;
import com.bribenor.Node.NodeUtils;
import com.bribenor.Utils.BaseUtils;
import com.bribenor.Utils.RefObjectPool;

public class DetectorUtils {
    /**
     * -1 has every bit set, so closing with it clears the whole mask, since ~(-1) is 0.
     */
    public final static int DETECTOR_MASK_ALL = -1;
    /**
     * Mask values are unique only within one detector family; 0x1 is reused because each detector
     * keeps its own mask.
     */
    public final static int MP_FACE_MESH_MASK_FACEU = 0x00000001;
    public final static int MP_FACE_MESH_MASK_POINTS = 0x10000000;
    public final static int MP_HANDS_MASK_GESTURE = 0x00000001;
    public final static int RI_FACE_MASK_MAKEUP = 0x00000001;
    public final static int RI_FACE_MASK_MAKEUP_PROTECTION = 0x00000002;
    public final static int RI_FACE_MASK_LIQUIFY = 0x00000004;
    public final static int RI_FACE_MASK_LIVE = 0x00000008;
    public final static int RI_FACE_MASK_FACEU = 0x00000010;
    /**
     * The points bits sit at 0x10000000, well apart from the feature bits counted up from 0x1.
     */
    public final static int RI_FACE_MASK_POINTS = 0x10000000;

    public interface OnDetectingBufferStateListener {
        void onDetectingBufferAvailable(NodeUtils.GetDetectingBufferInterface buffer);

        void onDetectingBufferReset();
    }

    public interface OnDetectingRawRgbBufferStateListener {
        void onDetectingRawRgbBufferAvailable(NodeUtils.GetDetectingRawRgbBufferInterface buffer);

        void onDetectingRawRgbBufferReset();
    }

    public interface OnDetectingTextureStateListener {
        void onDetectingTextureAvailable(Framebuffers.Framebuffer buffer);

        void onDetectingTextureReset();
    }

    public interface OnDetectingBufferListener {
        /**
         * Returns a status; a negative value marks the buffer as rejected, as the face detector's
         * callback does.
         */
        int onDetectingBuffer(BaseUtils.ImageBuffer imageBuffer);
    }

    public interface OnDetectingRawRgbBufferListener {
        int onDetectingRawRgbBuffer(RefObjectPool.Entry<BaseUtils.ImageBuffer> imageBuffer);
    }

    public interface MPFaceMeshDetectorInterface {
        int openMPFaceMesh(final String modelPath, final boolean trackOnly, final int mask);
        void closeMPFaceMesh(final int mask);

        MPUtils.LandmarksInterface getMPFaceMeshLandmarksInterface();
    }

    public interface FUFaceDetectorInterface {
        int openFUFaceDetection(Context context, final String modelPath, final byte[] key, int mask);
        void closeFUFaceDetection(int mask);

        String getFUFace(final long timestamp, final boolean exactTimestamp);
        byte[] getFUExpressionInfo(final long timestamp, final boolean exactTimestamp);
    }

    public interface RIFaceDetectorInterface {
        int openRIFaceDetection(final String modelPath, final int mask);
        void closeRIFaceDetection(int mask);

        boolean getFace(final long timestamp, final int trackID, final PointF[] outPoints);

        int getRIFaceScale();

        int getRIFacesInfo(final long timestamp, final FaceUBaseSurface.FaceUFaceInfo[] objectBufferArray);
        int getRIFacesInfo(final long timestamp, final FaceUBaseSurface.FaceUFaceInfo[] objectBufferArray, final boolean exactTimestamp);
    }

    public interface MPHandsDetectorInterface {
        int openMPHands(final String modelPath, final int mask);
        void closeMPHands(final int mask);

        MPUtils.LandmarksInterface getMPHandsLandmarksInterface();

        String getMPGesture(final boolean exactTimestamp);
    }
}
