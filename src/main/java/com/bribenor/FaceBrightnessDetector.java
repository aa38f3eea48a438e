/*
 * Measures brightness as the average of one 8-bit channel over a centred disc of an offscreen
 * framebuffer, and reports it as a value from 0 to 1 to a FaceBrightnessListener. Around each
 * draw, beforeDrawSurface binds the detector's framebuffer. afterDrawSurface then reads it back
 * into the buffer sized by init, averages the disc and restores the earlier binding.
 * RGBToYUVBaseFilter supplies shaders, for 2D or external OES textures, that put YUV luma, HSL
 * lightness or HSV value into the z component. GetFaceBrightnessBaseRender runs that filter only
 * on every gapOfDetection-th call that has a detected first face, and crops around face points 2
 * and 16.
 */
package com.bribenor;

import android.graphics.PointF;

import com.bribenor.BaseFilter.BaseFilter;

import java.nio.IntBuffer;

/**
 * 脸部亮度检测。
 * 脸部亮度为脸部中心区域颜色的R通道平均值，范围0-1。
 * 支持检测YUV空间的亮度（YUV的Y通道）、HSL空间的亮度（HSL的L通道）
 * 、HSV空间的亮度（HSV的V通道）。
 *
 */

public class FaceBrightnessDetector extends FramebufferBaseSurface {
    private static final String TAG = "BaseRender." + FaceBrightnessDetector.class.getSimpleName();

    /**
     * Fragment shader that paints each pixel grey using the z (third) component of the sampled
     * texel, with alpha 1. In RGBToYUVBaseFilter's shaders z holds the luma, L or V, so applied to
     * their output this shows that value as a grey image.
     */
    private static final String YUV_FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "void main() {\n" +
                    "    vec4 xyzw = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    gl_FragColor = vec4(xyzw.z, xyzw.z, xyzw.z, 1.0);\n" +
                    "}";

    /**
     * Brightness type codes read by the RGBToYUVBaseFilter constructor switch. HSL (1) is also the
     * fallback for any other value, so for example 7 selects the HSL shaders.
     */
    public static final int BRIGHTNESS_TYPE_YUV = 0; // YUV空间的亮度
    public static final int BRIGHTNESS_TYPE_HSL = 1; // HSL空间的亮度
    public static final int BRIGHTNESS_TYPE_HSV = 2; // HSV空间的亮度

    /**
     * Decides in newDefaultBaseRender between the grey-drawing filter render and a render that
     * draws nothing.
     */
    private boolean mDrawFramebufferOnTarget;
    /**
     * Backing store for readPixels, allocated by init at width × height ints. It is null until
     * init succeeds, so init must complete before the first draw reaches afterDrawSurface.
     */
    private IntBuffer mIntBuffer;
    /**
     * May be null; the average is then still computed but not delivered.
     */
    private FaceBrightnessListener mListener;

    /**
     * @param drawFramebufferOnTarget 是否将结果绘制在目标平面上
     * @param listener
     */
    public FaceBrightnessDetector(boolean drawFramebufferOnTarget, FaceBrightnessListener listener) {
        super(false);
        // The target hooks wrap every draw. beforeDrawSurface redirects rendering into this
        // object's framebuffer, and afterDrawSurface reads it back and restores the binding, so
        // callers find their own framebuffer bound again after the draw.
        setTargetBaseSurfaceInterface(new TargetBaseSurfaceInterface(true) {
            // Framebuffer that was bound when beforeDrawSurface ran; afterDrawSurface restores it
            // and clears the field to 0.
            int mBindingFramebuffer;

            @Override
            public int afterDrawSurface(int drawROdrawResult) {
                // Only a result of 0 triggers the read-back and the listener call. Any other
                // result skips measurement but still restores the framebuffer and is passed back
                // unchanged.
                if (drawROdrawResult == 0) {
                    // 计算脸部亮度值
                    // 得到FBO的RGBA值
                    int faceBrightnessW = getSurfaceWidth();
                    int faceBrightnessH = getSurfaceHeight();
                    // readPixels fills the buffer with getSurfaceWidth() × getSurfaceHeight()
                    // ints, which must fit in the capacity allocated by init.
                    BaseGLUtils.readPixels(0, 0, faceBrightnessW, faceBrightnessH, mIntBuffer);
                    // array() exposes the heap buffer's backing int array, so pixels are read
                    // directly instead of through get calls.
                    int[] faceBrightnessRGBAs = mIntBuffer.array();

                    float faceBrightnessTotal = 0; // 队中心区域的面部通道亮度值
                    int faceBrightnessTotalN = 0; // 队中心区域的面部通道亮度值个数
                    // For a buffer made by IntBuffer.allocate, as in init, this offset is 0.
                    // Adding it keeps the index relative to where the buffer's content starts in
                    // the array.
                    int faceBrightnessOffset = mIntBuffer.arrayOffset();
                    int faceBrightnessD = Math.min(faceBrightnessW, faceBrightnessH);
                    // Rows are scanned in the order readPixels stores them, with row y starting at
                    // index y × W.
                    for (int y = 0; y < faceBrightnessH; ++y) {
                        for (int x = 0; x < faceBrightnessW; ++x) {
                            // Doubling the coordinates keeps the test in integers. A pixel is kept
                            // when (2x-W)²+(2y-H)² < D², D = min(W, H), which is the circle inscribed
                            // in the centre square: centre (W/2, H/2), radius D/2 in pixels.
                            // For W=H=4 the doubled offsets are -4,-2,0,2, and only the 9 pixels
                            // with offsets in {-2,0,2} pass.
                            int faceBrightnessX = x * 2 - faceBrightnessW;
                            int faceBrightnessY = y * 2 - faceBrightnessH;
                            if (faceBrightnessX * faceBrightnessX + faceBrightnessY * faceBrightnessY
                                    < faceBrightnessD * faceBrightnessD) {
                                // 使用图像中心正方形的一个内切圆作为检测用的区域

                                float faceBrightnessTmp;
                                // Pixel (x, y) sits at y × W + x in the row-major array. The mask
                                // and shift below keep bits 16-23 as 0-255, so a pixel 0xFF804020
                                // contributes 0x80 = 128, normalized to 128/255 ≈ 0.502.
                                int faceBrightnessRGBA = faceBrightnessRGBAs[y * faceBrightnessW + faceBrightnessOffset + x];

                                // 得到R的值
                                faceBrightnessTmp = (faceBrightnessRGBA & 0x00ff0000) >> 16;
                                // 归一化（范围0-1）
                                faceBrightnessTmp = faceBrightnessTmp / 255;

                                // 累加
                                faceBrightnessTotal += faceBrightnessTmp;
                                // This count is the average's denominator; for the 4×4 case traced
                                // above it ends at 9.
                                faceBrightnessTotalN += 1;
                            }
                        }
                    }
                    // If no pixel passes the circle test (a side of 0 or 1), this is 0f/0 and the
                    // listener receives NaN. Otherwise the result stays in 0-1, since every sample
                    // is a byte divided by 255.
                    float faceBrightness = faceBrightnessTotal / faceBrightnessTotalN; // 计算平均值
                    if (mListener != null) {
                        mListener.onFaceBrightness(faceBrightness);
                    }
                }

                // 恢复之前绑定的FBO
                BaseGLUtils.bindFramebuffer(mBindingFramebuffer);
                // The restore above runs whatever the draw result, so a failed draw does not leave
                // this object's framebuffer bound. The field is then reset so each draw starts
                // from a fresh capture in beforeDrawSurface.
                mBindingFramebuffer = 0;

                // Returns the draw's result unchanged so the caller sees the same success or
                // failure code.
                return drawROdrawResult;
            }

            @Override
            public int beforeDrawSurface() {
                // Remembers the current binding before switching, because afterDrawSurface must
                // put it back.
                mBindingFramebuffer = BaseGLUtils.getBindingFramebuffer();
                // Rendering during the draw now lands in this object's framebuffer, which
                // afterDrawSurface then reads.
                BaseGLUtils.bindFramebuffer(mFramebufferCore.getFramebufferID());
                return 0;
            }
        });
        // Both fields are assigned after the target hooks are installed; the hooks read them only
        // when a draw runs.
        mDrawFramebufferOnTarget = drawFramebufferOnTarget;
        mListener = listener;
    }

    /**
     * Supplies the default render. With drawing on target, it is a SquareTexturesBaseRender whose
     * filter outputs the input's z component as grey. Otherwise it is a render that allocates
     * nothing and draws nothing.
     */
    @Override
    protected BaseRender newDefaultBaseRender() {
        if (mDrawFramebufferOnTarget) {
            BaseFilter facePartBaseFilter;
            facePartBaseFilter = new BaseFilter(
                    "uniform mat4 vertexMatrix;\n" +
                            "uniform mat4 textureMatrix;\n" +
                            "attribute vec4 position;\n" +
                            "attribute vec4 inputTextureCoordinate;\n" +
                            "varying vec2 textureCoordinate;\n" +
                            "void main() {\n" +
                            "    gl_Position = vertexMatrix * position;\n" +
                            "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                            "}",
                    YUV_FRAGMENT_SHADER_2D);
            return new SquareTexturesBaseRender(facePartBaseFilter);
        } else {
            // Every hook is empty and isGLResourceInited returns true, so no GL resources are
            // built and onConfigGLResource reports 0.
            return new BaseRender() {
                @Override
                protected void onInitGLResource() {
                }

                @Override
                protected int onConfigGLResource(SourceBaseSurface[] sourceBaseSurfaces, BaseSurface targetBaseSurface) {
                    return 0;
                }

                @Override
                protected boolean isGLResourceInited() {
                    return true;
                }

                @Override
                protected void preDrawTargetSurface(long targetPresentationTimeUs) {
                }

                @Override
                protected void onDrawTargetSurface(long targetPresentationTimeUs) {
                }

                @Override
                protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceBaseSurface) {
                }

                @Override
                protected void onReleaseGLResource() {
                }
            };
        }
    }

    /**
     * Runs the base init first and stops with -1 on a negative result, so the pixel buffer is only
     * allocated for a surface that initialised.
     */
    @Override
    public int init(FramebufferCore targetFBOCore, int targetSurfaceWidth, int targetSurfaceHeight) {
        if (super.init(targetFBOCore, targetSurfaceWidth, targetSurfaceHeight) < 0) return -1;
        // One int per pixel, so 320 × 240 gives 76 800 ints. A later init replaces the buffer with
        // one of the new size.
        mIntBuffer = IntBuffer.allocate(targetSurfaceWidth * targetSurfaceHeight);
        return 0;
    }

    /**
     * Receives the 0-1 average once per draw that returned 0, called inline on the thread that ran
     * afterDrawSurface.
     */
    public interface FaceBrightnessListener {
        void onFaceBrightness(float faceBrightness);
    }

    /**
     * HSL或者HSV转换的基类filter
     */
    private static class RGBToYUVBaseFilter extends BaseFilter {
        /**
         * Writes luma, a weighted sum of R, G and B whose weights add to 1, into z. The blue- and
         * red-difference terms are shifted by 0.5 into y and x so they stay within 0-1. White (1,
         * 1, 1) gives z = 1 and x = y = 0.5.
         */
        public static final String RGB_TO_YUV_FRAGMENT_SHADER_2D =
                "precision mediump float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "void main() {\n" +
                        "    vec4 rgba = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    vec3 yuv;\n" +
                        "    yuv.z = rgba.r * 0.299 + rgba.g * 0.587 + rgba.b * 0.114;\n" +
                        "    yuv.y = rgba.r * -0.169 + rgba.g * -0.331 + rgba.b * 0.5 + 0.5;\n" +
                        "    yuv.x = rgba.r * 0.5 + rgba.g * -0.419 + rgba.b * -0.081 + 0.5;\n" +
                        "    gl_FragColor = vec4(yuv, 1.0);\n" +
                        "}";

        /**
         * Same conversion as the 2D shader, but it samples an external OES texture, which needs
         * the GL_OES_EGL_image_external extension and samplerExternalOES.
         */
        public static final String RGB_TO_YUV_FRAGMENT_SHADER_OES =
                "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform samplerExternalOES inputImageTexture;\n" +
                        "void main() {\n" +
                        "    vec4 rgba = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    vec3 yuv;\n" +
                        "    yuv.z = rgba.r * 0.299 + rgba.g * 0.587 + rgba.b * 0.114;\n" +
                        "    yuv.y = rgba.r * -0.169 + rgba.g * -0.331 + rgba.b * 0.5 + 0.5;\n" +
                        "    yuv.x = rgba.r * 0.5 + rgba.g * -0.419 + rgba.b * -0.081 + 0.5;\n" +
                        "    gl_FragColor = vec4(yuv, 1.0);\n" +
                        "}";

        /**
         * RGBtoHCV orders the channels with two swaps so that Q.x is the largest. C is max minus
         * min, H is the hue in 0-1, and L = max − C/2 is the midpoint of max and min. Epsilon
         * keeps the divisions finite for greys, where C is 0. For (0.8, 0.4, 0.2): Q = (0.8, 0.2,
         * 0, 0.4), C = 0.6, H = 0.2/3.6 ≈ 0.056, L = 0.5 and S = 0.6. Output is (H, S, L), so z
         * carries L.
         */
        public static final String RGB_TO_HSL_FRAGMENT_SHADER_2D =
                "precision mediump float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "float Epsilon = 1.0e-10;\n" +
                        "vec3 RGBtoHCV(in vec3 RGB) {\n" +
                        "    vec4 P = (RGB.g < RGB.b) ? vec4(RGB.bg, -1.0, 2.0 / 3.0) : vec4(RGB.gb, 0.0, -1.0 / 3.0);\n" +
                        "    vec4 Q = (RGB.r < P.x) ? vec4(P.xyw, RGB.r) : vec4(RGB.r, P.yzx);\n" +
                        "    float C = Q.x - min(Q.w, Q.y);\n" +
                        "    float H = abs((Q.w - Q.y) / (6.0 * C + Epsilon) + Q.z);\n" +
                        "    return vec3(H, C, Q.x);\n" +
                        "}\n" +
                        "vec3 RGBtoHSL(in vec3 RGB) {\n" +
                        "    vec3 HCV = RGBtoHCV(RGB);\n" +
                        "    float L = HCV.z - HCV.y * 0.5;\n" +
                        "    float S = HCV.y / (1.0 - abs(L * 2.0 - 1.0) + Epsilon);\n" +
                        "    return vec3(HCV.x, S, L);\n" +
                        "}\n" +
                        "void main() {\n" +
                        "    vec4 rgba = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    gl_FragColor = vec4(RGBtoHSL(rgba.rgb), 1.0);\n" +
                        "}";

        /**
         * OES variant of the HSL shader; only the extension line and sampler type differ.
         */
        public static final String RGB_TO_HSL_FRAGMENT_SHADER_OES =
                "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform samplerExternalOES inputImageTexture;\n" +
                        "float Epsilon = 1.0e-10;\n" +
                        "vec3 RGBtoHCV(in vec3 RGB) {\n" +
                        "    vec4 P = (RGB.g < RGB.b) ? vec4(RGB.bg, -1.0, 2.0 / 3.0) : vec4(RGB.gb, 0.0, -1.0 / 3.0);\n" +
                        "    vec4 Q = (RGB.r < P.x) ? vec4(P.xyw, RGB.r) : vec4(RGB.r, P.yzx);\n" +
                        "    float C = Q.x - min(Q.w, Q.y);\n" +
                        "    float H = abs((Q.w - Q.y) / (6.0 * C + Epsilon) + Q.z);\n" +
                        "    return vec3(H, C, Q.x);\n" +
                        "}\n" +
                        "vec3 RGBtoHSL(in vec3 RGB) {\n" +
                        "    vec3 HCV = RGBtoHCV(RGB);\n" +
                        "    float L = HCV.z - HCV.y * 0.5;\n" +
                        "    float S = HCV.y / (1.0 - abs(L * 2.0 - 1.0) + Epsilon);\n" +
                        "    return vec3(HCV.x, S, L);\n" +
                        "}\n" +
                        "void main() {\n" +
                        "    vec4 rgba = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    gl_FragColor = vec4(RGBtoHSL(rgba.rgb), 1.0);\n" +
                        "}";

        /**
         * Uses the same HCV step; S is chroma over value, and z carries V, the largest channel.
         * For (0.8, 0.4, 0.2): V = 0.8 and S = 0.6/0.8 = 0.75. Epsilon keeps black, where V is 0,
         * from dividing by zero.
         */
        public static final String RGB_TO_HSV_FRAGMENT_SHADER_2D =
                "precision mediump float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "float Epsilon = 1.0e-10;\n" +
                        "vec3 RGBtoHCV(in vec3 RGB) {\n" +
                        "    vec4 P = (RGB.g < RGB.b) ? vec4(RGB.bg, -1.0, 2.0 / 3.0) : vec4(RGB.gb, 0.0, -1.0 / 3.0);\n" +
                        "    vec4 Q = (RGB.r < P.x) ? vec4(P.xyw, RGB.r) : vec4(RGB.r, P.yzx);\n" +
                        "    float C = Q.x - min(Q.w, Q.y);\n" +
                        "    float H = abs((Q.w - Q.y) / (6.0 * C + Epsilon) + Q.z);\n" +
                        "    return vec3(H, C, Q.x);\n" +
                        "}\n" +
                        "vec3 RGBtoHSV(in vec3 RGB) {\n" +
                        "    vec3 HCV = RGBtoHCV(RGB);\n" +
                        "    float S = HCV.y / (HCV.z + Epsilon);\n" +
                        "    return vec3(HCV.x, S, HCV.z);\n" +
                        "}\n" +
                        "void main() {\n" +
                        "    vec4 rgba = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    gl_FragColor = vec4(RGBtoHSV(rgba.rgb), 1.0);\n" +
                        "}";

        /**
         * OES variant of the HSV shader; only the extension line and sampler type differ.
         */
        public static final String RGB_TO_HSV_FRAGMENT_SHADER_OES =
                "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform samplerExternalOES inputImageTexture;\n" +
                        "float Epsilon = 1.0e-10;\n" +
                        "vec3 RGBtoHCV(in vec3 RGB) {\n" +
                        "    vec4 P = (RGB.g < RGB.b) ? vec4(RGB.bg, -1.0, 2.0 / 3.0) : vec4(RGB.gb, 0.0, -1.0 / 3.0);\n" +
                        "    vec4 Q = (RGB.r < P.x) ? vec4(P.xyw, RGB.r) : vec4(RGB.r, P.yzx);\n" +
                        "    float C = Q.x - min(Q.w, Q.y);\n" +
                        "    float H = abs((Q.w - Q.y) / (6.0 * C + Epsilon) + Q.z);\n" +
                        "    return vec3(H, C, Q.x);\n" +
                        "}\n" +
                        "vec3 RGBtoHSV(in vec3 RGB) {\n" +
                        "    vec3 HCV = RGBtoHCV(RGB);\n" +
                        "    float S = HCV.y / (HCV.z + Epsilon);\n" +
                        "    return vec3(HCV.x, S, HCV.z);\n" +
                        "}\n" +
                        "void main() {\n" +
                        "    vec4 rgba = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    gl_FragColor = vec4(RGBtoHSV(rgba.rgb), 1.0);\n" +
                        "}";

        /**
         * Picks the fragment shader from the brightness type and from whether the source is an
         * external OES texture. The vertex shader is the same in every branch, transforming
         * positions by vertexMatrix and texture coordinates by textureMatrix.
         */
        public RGBToYUVBaseFilter(BaseGLUtils.TextureType textureType, int brightnessType) {
            switch (brightnessType) {
                case BRIGHTNESS_TYPE_YUV: {
                    // External OES textures need the samplerExternalOES shader; any other texture
                    // type takes the sampler2D one.
                    if (textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES) {
                        setShaderString("uniform mat4 vertexMatrix;\n" +
                                        "uniform mat4 textureMatrix;\n" +
                                        "attribute vec4 position;\n" +
                                        "attribute vec4 inputTextureCoordinate;\n" +
                                        "varying vec2 textureCoordinate;\n" +
                                        "void main() {\n" +
                                        "    gl_Position = vertexMatrix * position;\n" +
                                        "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                                        "}",
                                RGB_TO_YUV_FRAGMENT_SHADER_OES);
                    } else {
                        setShaderString("uniform mat4 vertexMatrix;\n" +
                                        "uniform mat4 textureMatrix;\n" +
                                        "attribute vec4 position;\n" +
                                        "attribute vec4 inputTextureCoordinate;\n" +
                                        "varying vec2 textureCoordinate;\n" +
                                        "void main() {\n" +
                                        "    gl_Position = vertexMatrix * position;\n" +
                                        "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                                        "}",
                                RGB_TO_YUV_FRAGMENT_SHADER_2D);
                    }
                    break;
                }
                case BRIGHTNESS_TYPE_HSV: {
                    if (textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES) {
                        setShaderString("uniform mat4 vertexMatrix;\n" +
                                        "uniform mat4 textureMatrix;\n" +
                                        "attribute vec4 position;\n" +
                                        "attribute vec4 inputTextureCoordinate;\n" +
                                        "varying vec2 textureCoordinate;\n" +
                                        "void main() {\n" +
                                        "    gl_Position = vertexMatrix * position;\n" +
                                        "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                                        "}",
                                RGB_TO_HSV_FRAGMENT_SHADER_OES);
                    } else {
                        setShaderString("uniform mat4 vertexMatrix;\n" +
                                        "uniform mat4 textureMatrix;\n" +
                                        "attribute vec4 position;\n" +
                                        "attribute vec4 inputTextureCoordinate;\n" +
                                        "varying vec2 textureCoordinate;\n" +
                                        "void main() {\n" +
                                        "    gl_Position = vertexMatrix * position;\n" +
                                        "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                                        "}",
                                RGB_TO_HSV_FRAGMENT_SHADER_2D);
                    }
                    break;
                }
                // HSL shares its branch with default, so an unrecognised type falls back to HSL
                // rather than leaving the shaders unset.
                case BRIGHTNESS_TYPE_HSL:
                default: {
                    if (textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES) {
                        setShaderString("uniform mat4 vertexMatrix;\n" +
                                        "uniform mat4 textureMatrix;\n" +
                                        "attribute vec4 position;\n" +
                                        "attribute vec4 inputTextureCoordinate;\n" +
                                        "varying vec2 textureCoordinate;\n" +
                                        "void main() {\n" +
                                        "    gl_Position = vertexMatrix * position;\n" +
                                        "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                                        "}",
                                RGB_TO_HSL_FRAGMENT_SHADER_OES);
                    } else {
                        setShaderString("uniform mat4 vertexMatrix;\n" +
                                        "uniform mat4 textureMatrix;\n" +
                                        "attribute vec4 position;\n" +
                                        "attribute vec4 inputTextureCoordinate;\n" +
                                        "varying vec2 textureCoordinate;\n" +
                                        "void main() {\n" +
                                        "    gl_Position = vertexMatrix * position;\n" +
                                        "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                                        "}",
                                RGB_TO_HSL_FRAGMENT_SHADER_2D);
                    }
                    break;
                }
            }
        }

        @Override
        public int init(BaseFilterListener listener) {
            return super.init(listener);
        }
    }

    /**
     * 脸部亮度的检测的默认实现。
     */
    public static class GetFaceBrightnessBaseRender extends SquareTexturesBaseRender {
        /**
         * Only one face slot exists, and only index 0 is ever read.
         */
        private static final int MAX_FACE_NUMBER = 1;
        /**
         * Supplies face data; when null no detection succeeds and every counted call skips
         * drawing.
         */
        private FaceUBaseSurface.FaceUBaseSurfaceListener mListener;
        /**
         * Counts calls since the last detection and is reset to 0 when one runs.
         */
        private int mGaps = 0; // 每隔mGapOfDetection次进行一次检测
        private int mGapOfDetection; // 每隔mGapOfDetection次进行一次检测
        /**
         * Pre-allocated face slots handed to the listener on each detection, so no face objects
         * are created per frame.
         */
        private FaceUBaseSurface.FaceUFaceInfo[] mFaceUFaceInfos
                = new FaceUBaseSurface.FaceUFaceInfo[MAX_FACE_NUMBER];
        /**
         * Reused on every frame for the four corner coordinates written in onDrawTargetSurface.
         */
        private float mTC[] = new float[8]; // 脸部中心圆滤镜纹理坐标

        /**
         * @param textureType     纹理类型
         * @param brightnessType  亮度类型
         * @param gapOfDetection  脸部亮度检测的间隔，每隔多少次才进行一次检测
         * @param faceUBaseListener
         */
        public GetFaceBrightnessBaseRender(BaseGLUtils.TextureType textureType,
                                           int brightnessType, int gapOfDetection, FaceUBaseSurface.FaceUBaseSurfaceListener faceUBaseListener) {
            // The filter converts the source to the chosen brightness space before the square crop
            // is drawn.
            super(new RGBToYUVBaseFilter(textureType, brightnessType));

            for (int i = 0; i < mFaceUFaceInfos.length; ++i) {
                FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo = new FaceUBaseSurface.FaceUFaceInfo();
                // Each point is created here, so points 2 and 16 are never null when
                // onDrawTargetSurface reads them.
                for (int j = 0; j < faceUFaceInfo.mFacePoints.length; ++j) {
                    faceUFaceInfo.mFacePoints[j] = new PointF();
                }
                mFaceUFaceInfos[i] = faceUFaceInfo;
            }
            // A gap of 0 or less is treated as 1, meaning every call detects.
            mGapOfDetection = Math.max(gapOfDetection, 1);
            mListener = faceUBaseListener;
        }

        @Override
        protected int drawSourceSurfaces(long targetPresentationTimeUs) {
            // Pre-increment: with a gap of 3, calls 1 and 2 return 1 without drawing, and call 3
            // passes, resets the counter and detects. One call in three therefore proceeds.
            if (++mGaps < mGapOfDetection) return 1;
            mGaps = 0;
            // 每隔mGapOfDetection检测一次

            boolean detected = false;
            int faceCount = 0;
            if (mListener != null) {
                faceCount = mListener.onGetFaceInfo(mFaceUFaceInfos, targetPresentationTimeUs);
                // A negative count means the face info is not used; otherwise face 0's flag
                // decides.
                if (faceCount >= 0) {
                    detected = mFaceUFaceInfos[0].mDetected;
                }
            }
            // No listener, a negative count or an undetected first face all return 1 and skip the
            // draw.
            if (!detected) return 1;

            // Only here does the draw go on to the base render.
            return super.drawSourceSurfaces(targetPresentationTimeUs);
        }

        /**
         * Crops the source to the square around the circle whose diameter joins face points 2 and
         * 16, then lets the base render draw that crop.
         */
        @Override
        protected void onDrawTargetSurface(long targetPresentationTimeUs) {
            FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo = mFaceUFaceInfos[0];

            // 以第2和第16个脸部点之间的距离为直径取圆
            PointF p10 = faceUFaceInfo.mFacePoints[2];
            float x10 = p10.x, y10 = p10.y;
            PointF p50 = faceUFaceInfo.mFacePoints[16];
            float x50 = p50.x, y50 = p50.y;
            float a = x10 - x50, b = y10 - y50;
            // The radius stays in detection pixels and is scaled per axis below, so the crop is
            // square in pixels even when width and height differ.
            float r = (float) Math.sqrt(a * a + b * b) / 2; // 圆半径

            // Point coordinates are divided by the detection size to get 0-1 texture coordinates.
            float o0x = x10 / faceUFaceInfo.mFaceDetWidth;
            float o0y = y10 / faceUFaceInfo.mFaceDetHeight;
            float o1x = x50 / faceUFaceInfo.mFaceDetWidth;
            float o1y = y50 / faceUFaceInfo.mFaceDetHeight;
            // The centre is the midpoint of the two points, and y is flipped because image rows
            // grow downward while texture y grows upward. For a 640 × 480 detection with points
            // (200, 240) and (400, 240): r = 100, ox = 0.46875 and oy = 0.5.
            float ox = (o0x + o1x) / 2, oy = 1 - (o0y + o1y) / 2; // 圆心要翻转一下yTexture

            float[] TC = mTC;
            // Corners go right-bottom, left-bottom, right-top, left-top in texture space. In the
            // example, x spans 0.3125 to 0.625 (100/640 = 0.15625 each side) and y spans 0.5 ±
            // 100/480, about 0.292 to 0.708.
            TC[0] = ox + r / faceUFaceInfo.mFaceDetWidth;
            TC[1] = oy - r / faceUFaceInfo.mFaceDetHeight;
            TC[2] = ox - r / faceUFaceInfo.mFaceDetWidth;
            TC[3] = oy - r / faceUFaceInfo.mFaceDetHeight;
            TC[4] = ox + r / faceUFaceInfo.mFaceDetWidth;
            TC[5] = oy + r / faceUFaceInfo.mFaceDetHeight;
            TC[6] = ox - r / faceUFaceInfo.mFaceDetWidth;
            TC[7] = oy + r / faceUFaceInfo.mFaceDetHeight;

            // Overwrites the inherited coordinate buffer and rewinds it to 0 so the draw reads all
            // eight values from the start.
            mTextureCoordinate.put(TC);
            mTextureCoordinate.position(0);

            // The base render then draws with these coordinates.
            super.onDrawTargetSurface(targetPresentationTimeUs);
        }

    }
}
