/*
 * Runs face detection on whatever is drawn into an offscreen framebuffer. Before each draw, the
 * target hook remembers the bound framebuffer and binds the offscreen one. After a successful
 * draw, it reads the pixels back and converts them to a YUV 4:2:0 frame with interleaved V/U
 * chroma. It then passes that frame to the detector and rebinds the previous framebuffer. init
 * must succeed before drawing, because it creates the detector and both pixel buffers; release and
 * getFaceInfo act only when called on the work thread.
 */
package com.bribenor;

import com.FaceDetect.FaceDetectManager;
import com.ralrito.utils.LogDebug;
import com.qihoo.faceapi.util.QhFaceInfo;

import java.nio.IntBuffer;

/**
 *  基于{@link FramebufferBaseSurface}的人脸检测封装。
 */
public class FaceDetectionBaseSurface extends FramebufferBaseSurface {
    private static final String TAG = "BaseRender.FaceDetectionBaseSurface";

    private FaceDetectManager mFaceDetector;

    /**
     * Scratch buffers reused every frame: one packed pixel per int for the readback, and
     * width*height*3/2 bytes for the converted frame.
     */
    private IntBuffer mRgbBuffer;
    private byte[] mYuvBuffer;

    /**
     *
     * @param drawFramebufferOnTarget 是否将framebuffer内容绘制到target上。
     */
    public FaceDetectionBaseSurface(boolean drawFramebufferOnTarget) {
        super(false);

        // The hook brackets every draw of this surface, so what the renderer draws lands in the
        // offscreen framebuffer rather than in the previously bound one.
        setTargetBaseSurfaceInterface(new TargetBaseSurfaceInterface(true) {
            // Framebuffer that was bound before the draw; afterDrawSurface rebinds it.
            int mBindingFramebuffer;

            @Override
            public int beforeDrawSurface() {
                // 备份旧的target framebuffer
                mBindingFramebuffer = BaseGLUtils.getBindingFramebuffer();
                // 绑定自己的offscreen framebuffer
                BaseGLUtils.bindFramebuffer(mFramebufferCore.getFramebufferID());

                return 0;
            }

            @Override
            public int afterDrawSurface(int i) {
                // Pixels are read and analysed only when the draw reported 0; on any other result
                // only the framebuffer is restored, and the result is passed through unchanged.
                if (i == 0) {
                    final int width = getSurfaceWidth();
                    final int height = getSurfaceHeight();
                    BaseGLUtils.readPixels(0, 0, width, height, mRgbBuffer);

                    // 像素格式转换
                    final int[] rgbArray = mRgbBuffer.array();
                    final int rgbArrayOffset = mRgbBuffer.arrayOffset();
                    final int frameSize = width * height;
                    // Index of the U byte of the first chroma pair, one past the V byte at
                    // frameSize.
                    final int size2 = frameSize + 1;

                    // Each pass covers a 2x2 pixel block, producing four luma bytes and one V/U
                    // pair, so the loops expect an even width and height; a trailing odd row is
                    // skipped by height/2.
                    for (int h = 0; h < height / 2; h++) {
                        for (int w = 0; w < width; w += 2) {
                            // Top-left pixel of the block. With width 4, h=1 and w=2, current is
                            // 10, so the block covers indices 10, 11, 14 and 15. Because the luma
                            // plane has the same layout as the pixel array, the same index serves
                            // both.
                            final int current = h * width * 2 + w;
                            final int startIndex = rgbArrayOffset + current;

                            float rs = 0;
                            float gs = 0;
                            float bs = 0;
                            for (int k = 0; k < 2; k++) {
                                for (int j = 0; j < 2; j++) {
                                    final int index = k * width + j;
                                    final int rgb = rgbArray[startIndex + index];

                                    // The lowest byte of each int is taken as red, the next as
                                    // green and the third as blue; the top byte is ignored.
                                    final float r = rgb & 0xFF;
                                    final float g = (rgb & 0xFF00) >> 8;
                                    final float b = (rgb & 0xFF0000) >> 16;

                                    // 计算亮度
                                    mYuvBuffer[current + index] = (byte) (0.183f*r + 0.614f*g + 0.062f*b + 16);

                                    // The channel sums give the block average used for the single
                                    // chroma pair.
                                    rs += r;
                                    gs += g;
                                    bs += b;
                                }
                            }

                            // 计算色度
                            final float r = rs / 4;
                            final float g = gs / 4;
                            final float b = bs / 4;
                            // Each float is truncated to int and then to its low 8 bits, so values
                            // above 127 are stored as negative bytes with the intended unsigned
                            // bit pattern. V goes to the even byte of each pair and U to the odd
                            // one, one chroma row of width bytes per two pixel rows. With width 4,
                            // h=1 and w=2, they land at frameSize+6 and frameSize+7.
                            mYuvBuffer[frameSize + h * width + w] = (byte) (0.439f*r + -0.399f*g + -0.040f*b + 128);
                            mYuvBuffer[h * width + size2 + w] = (byte) (-0.101f*r + -0.339f*g + 0.439f*b + 128);
                        }
                    }

                    // 检测人脸
                    if (mFaceDetector != null) {
                        // Detection runs synchronously inside the draw, and getFaceInfo reads its
                        // result afterwards.
                        mFaceDetector.setFaceData(mYuvBuffer);
                        mFaceDetector.detect2(0, 0, false);
                    }
                }

                // 绑定回旧的target framebuffer
                BaseGLUtils.bindFramebuffer(mBindingFramebuffer);
                mBindingFramebuffer = 0;

                return i;
            }
        });

        // newDefaultBaseRender reads this flag to choose between drawing the framebuffer out and a
        // renderer that draws nothing.
        mDrawFramebufferOnTarget = drawFramebufferOnTarget;
    }

    /**
     *
     * @param config 传给人脸检测器的参数。
     * @param videoWidth 画面的宽。
     * @param videoHeight 画面的高。
     */
    public int init(String config, FramebufferCore framebufferCore, int videoWidth, int videoHeight) {
        // The base surface must initialise first; if it fails, nothing of this class is allocated.
        if (super.init(framebufferCore, videoWidth, videoHeight) < 0) {
            return -1;
        }

        mFaceDetector = new FaceDetectManager();
        // If the detector rejects the config, release() is called to undo the base init before
        // returning -1.
        if (mFaceDetector.set_param(config, videoWidth, videoHeight, 1) < 0) {
            release();
            return -1;
        }

        // Buffer sizes follow the video size: 640x480 gives 307200 ints and 460800 YUV bytes.
        final int pixelCount = videoWidth * videoHeight;

        mRgbBuffer = IntBuffer.allocate(pixelCount);
        mYuvBuffer = new byte[pixelCount * 3 / 2];

        return 0;
    }

    @Override
    public void release() {
        // When called off the work thread, this only logs and returns, leaving the detector and
        // buffers allocated.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        if (mFaceDetector != null) {
            mFaceDetector.release();
            mFaceDetector = null;
        }

        mRgbBuffer = null;
        mYuvBuffer = null;

        // Base state is released last, after the detector and buffers.
        super.release();
    }

    public QhFaceInfo getFaceInfo() {
        // Face data is only read on the work thread; elsewhere this logs and returns null.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return null;
        }

        if (mFaceDetector != null) {
            // Only the first face is returned; the result is null before init or after release.
            return mFaceDetector.getFaceInfo(0);
        }

        return null;
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        // Either draws the offscreen result onto the target, or uses a renderer whose hooks are
        // all empty and which reports itself initialised. In the second case nothing extra is
        // drawn and no GL resources are created.
        if (mDrawFramebufferOnTarget) {
            return new SquareTexturesBaseRender();
        } else {
            return new BaseRender() {
                @Override
                protected int onConfigGLResource(SourceBaseSurface[] sources, BaseSurface target) {
                    return 0;
                }

                @Override
                protected void onInitGLResource() {
                }

                @Override
                protected void onReleaseGLResource() {
                }

                @Override
                protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceBaseSurface) {
                }

                @Override
                protected boolean isGLResourceInited() {
                    return true;
                }

                @Override
                protected void preDrawTargetSurface(long timestampUs) {
                }

                @Override
                protected void onDrawTargetSurface(long timestampUs) {
                }
            };
        }
    }

    private boolean mDrawFramebufferOnTarget;
}
