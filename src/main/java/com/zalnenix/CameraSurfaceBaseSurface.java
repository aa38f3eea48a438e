package com.zalnenix;

import com.bribenor.Detector.DetectorUtils;
import com.bribenor.Node.Framebuffers;
import com.bribenor.Node.SourceSurfaceTexture;
import com.google.mediapipe.framework.AppTextureFrame;

/**
 * The camera source of a SurfaceTextureGLRenderer: a SourceSurfaceTexture whose frames also go to
 * the MediaPipe graphs set on it (hands, face mesh), each frame as a texture frame when the graph
 * is ready for one. A graph's last frame is handed back when the graph closes.
 */
public class CameraSurfaceBaseSurface extends SourceSurfaceTexture {
    private MPUtils.TextureFrameInterface mHandsInterface;
    private MPUtils.TextureFrameInterface mFaceMeshInterface;
    private AppTextureFrame mHandsFrame;
    private AppTextureFrame mFaceMeshFrame;
    private boolean mFeeding;

    private final DetectorUtils.OnDetectingTextureStateListener mFeeder = new DetectorUtils.OnDetectingTextureStateListener() {
        @Override
        public void onDetectingTextureAvailable(Framebuffers.Framebuffer texture) {
            if (texture == null) {
                return;
            }
            if (mHandsInterface != null && mHandsInterface.isReadyForFrame()) {
                mHandsFrame = newFrame(texture);
                mHandsInterface.onTextureFrame(mHandsFrame);
            }
            if (mFaceMeshInterface != null && mFaceMeshInterface.isReadyForFrame()) {
                mFaceMeshFrame = newFrame(texture);
                mFaceMeshInterface.onTextureFrame(mFaceMeshFrame);
            }
        }

        @Override
        public void onDetectingTextureReset() {
            onHandsClosed();
            onFaceMeshClosed();
        }
    };

    private static AppTextureFrame newFrame(Framebuffers.Framebuffer texture) {
        AppTextureFrame frame = new AppTextureFrame(texture.texture(), texture.width(), texture.height());
        frame.setTimestamp(texture.timestamp());
        return frame;
    }

    public void setHandsTextureFrameInterface(MPUtils.TextureFrameInterface textureFrameInterface) {
        mHandsInterface = textureFrameInterface;
        updateFeeding();
    }

    public void setFaceMeshTextureFrameInterface(MPUtils.TextureFrameInterface textureFrameInterface) {
        mFaceMeshInterface = textureFrameInterface;
        updateFeeding();
    }

    /** Frames are rendered for the graphs only while one is set. */
    private void updateFeeding() {
        boolean feeding = mHandsInterface != null || mFaceMeshInterface != null;
        if (feeding && !mFeeding) {
            addDetectingTextureListener(mFeeder);
        } else if (!feeding && mFeeding) {
            removeDetectingTextureListener(mFeeder);
        }
        mFeeding = feeding;
    }

    public void onHandsClosed() {
        if (mHandsFrame != null) {
            mHandsFrame.release();
            mHandsFrame = null;
        }
    }

    public void onFaceMeshClosed() {
        if (mFaceMeshFrame != null) {
            mFaceMeshFrame.release();
            mFaceMeshFrame = null;
        }
    }
}
