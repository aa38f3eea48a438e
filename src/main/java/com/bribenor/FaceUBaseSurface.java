package com.bribenor;

import android.graphics.PointF;

/**
 * The face-sticker (FaceU) surface: the face data it draws stickers on and the listener through
 * which its owner hands it that data and hears of its state.
 */
public class FaceUBaseSurface extends SourceBaseSurface {

    private FaceUBaseSurfaceListener mFaceUListener;

    /**
     * Opens the sticker at path (rotated by rotate degrees; landscape, high quality and crop as the
     * sticker's options) for listener. No face effect player is in the build, so no sticker opens
     * (-1).
     */
    public int init(String path, int rotate, FaceUBaseSurfaceListener listener, boolean landscape, boolean high, boolean crop) {
        mFaceUListener = listener;
        return -1;
    }

    /** The surface has no texture of its own: it draws nothing. */
    @Override
    public int getTextureID() {
        return 0;
    }

    @Override
    public BaseGLUtils.TextureType getTextureType() {
        return BaseGLUtils.TextureType.TEXTURE_2D;
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        return new SquareTexturesBaseRender();
    }

    /** No face effect player is in the build: the surface draws nothing. */
    @Override
    protected int onDrawSurface(long pts) {
        return DRAW_SURFACE_SKIP;
    }

    @Override
    protected void onInitGLResource() {
    }

    @Override
    protected void onReleaseGLResource() {
    }

    /** Number of landmark points of one face. */
    private static final int FACE_POINT_COUNT = 95;

    /**
     * One detected face: its landmark points (in the detection image of mFaceDetWidth x
     * mFaceDetHeight; entries stay null until a detector fills them), head angles in degrees,
     * whether a face was found, whether the image comes from the front camera (mirrored) and
     * whether the mouth is open; the head shaking (left-right) or nodding (up-down), the eyebrows
     * raised and the eyes blinking.
     */
    public static class FaceUFaceInfo {
        public final PointF[] mFacePoints = new PointF[FACE_POINT_COUNT];
        public int mFaceDetWidth;
        public int mFaceDetHeight;
        public float mAngleX;
        public float mAngleY;
        public float mAngleZ;
        public boolean mDetected;
        public boolean mFrontCamera;
        public boolean mOpenMouth;
        public boolean isHeadLR;
        public boolean isHeadUD;
        public boolean isEyebrowUp;
        public boolean isEyeBlink;
    }

    public interface FaceUBaseSurfaceListener {
        /** A state change of the surface (state and detail codes are the surface's own). */
        void onFaceUStateChanged(FaceUBaseSurface surface, int state, int detail);

        /** Fills infos with the faces at timeStamp; returns the number of faces, negative on an error. */
        int onGetFaceInfo(FaceUFaceInfo[] infos, long timeStamp);

        /** The next instruction text for the sticker after lastInstruction, or null for none. */
        String onGetFaceUInstructions(String lastInstruction);
    }
}
