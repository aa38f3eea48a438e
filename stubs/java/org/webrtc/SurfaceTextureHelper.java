package org.webrtc;

import android.graphics.SurfaceTexture;

/**
 * Stand-in for the co-host SDK's WebRTC surface texture helper (its modified WebRTC is not
 * served): makes a plain SurfaceTexture on no GL context; no frame ever becomes available.
 */
public class SurfaceTextureHelper {
    public interface OnTextureFrameAvailableListener {
        void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs);
    }

    private final SurfaceTexture surfaceTexture = new SurfaceTexture(0);

    public static SurfaceTextureHelper create(String threadName, Object sharedContext) {
        return new SurfaceTextureHelper();
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void startListening(OnTextureFrameAvailableListener listener) {
    }

    public void stopListening() {
    }

    public void returnTextureFrame() {
    }

    public void dispose() {
        surfaceTexture.release();
    }
}
