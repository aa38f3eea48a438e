package com.bralefen.live.hd;

import java.nio.FloatBuffer;

/**
 * Stand-in for the beauty engine's GPU filter (skin soften, whitening, face shape from a native
 * model file). The engine is not in the build: the filter keeps its model path, target framebuffer
 * and input type, draws nothing and answers 0.
 */
public class GPUImageFilterQhSoften {
    private final String mModelPath;
    private int mFrameBuffer = 0;
    private int mUseOes = 0;

    public GPUImageFilterQhSoften(String modelPath) {
        mModelPath = modelPath;
    }

    public void set_frame_buffer(int frameBuffer) {
        mFrameBuffer = frameBuffer;
    }

    public int get_frame_buffer() {
        return mFrameBuffer;
    }

    public void set_use_oes(int useOes) {
        mUseOes = useOes;
    }

    public int onDraw(int detectWidth, int detectHeight, int rotate, int flipX, int flipY, int width, int height,
                      int texture, FloatBuffer vertices, FloatBuffer texCoords, float[] texMatrix, float[] facePoints,
                      int makeupMode, float ratio, float soft, float white, float saturate, float contrast,
                      float thinFace, float narrowFace, float smallFace, float eye, float cube) {
        return 0;
    }

    public void onDestroy() {
    }
}
