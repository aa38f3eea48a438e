/*
 * Holds the GLSL sources for a downscaled two-pass box blur whose second pass also writes a
 * per-pixel alpha from local contrast, plus the fields that would carry its programs, uniform
 * locations and framebuffer. The horizontal pass averages five taps along x; the vertical pass
 * averages five taps along y of that result, then compares it with nine samples of a second
 * texture to get alpha. Of the renderer hooks, only onConfigGLResource does work: it checks for a
 * single source and sizes the reduced framebuffer. isGLResourceInited always answers false, and
 * the other hooks are empty.
 */
package com.bribenor;

import com.ralrito.utils.LogDebug;

import java.nio.FloatBuffer;

public class SoftBaseRenderer extends BaseRender {
    private static final String TAG = "BaseRender.SoftBaseRenderer";

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources, BaseSurface target) {
        if (sources == null || sources.length != 1 || sources[0] == null) {
            LogDebug.e(TAG, "onConfigGLResource() error! (sources == null || sources.length != 1 || sources[0] == null)");
            return -1;
        }
        mPreFramebufferWidth = sources[0].getSurfaceWidth() / mScaleFactor;
        mPreFramebufferHeight = sources[0].getSurfaceHeight() / mScaleFactor;
        return 0;
    }

    @Override
    protected boolean isGLResourceInited() {
        return false;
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
    protected void preDrawTargetSurface(long syncTime) {

    }

    @Override
    protected void onDrawTargetSurface(long syncTime) {

    }

    /**
     * Vertex stage of the vertical pass. It passes the first coordinate through unchanged but
     * transforms the second one by textureMatrix2, so the two inputs may be oriented differently.
     * Taps for the first texture lie at -0.006, -0.003, +0.003 and +0.006 on y. The eight taps for
     * the second texture form a ring around the centre at ±0.008 on x and ±0.006 on y. Every
     * offset is multiplied by eyesDistanceRatio, so with a ratio of 2 the outer y tap moves to
     * ±0.012.
     */
    private static final String BOX_FILTER_V_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            "uniform float eyesDistanceRatio;\n" +
            "uniform mat4 textureMatrix2;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "varying vec2 blurCoordinates[4];\n" +
            "varying vec2 blurCoordinates2[8];\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = (textureMatrix2 * inputTextureCoordinate2).xy;\n" +
            "    float p = eyesDistanceRatio;\n" +
            "    blurCoordinates[0] = textureCoordinate + vec2(0.0, -0.006 * p);\n" +
            "    blurCoordinates[1] = textureCoordinate + vec2(0.0, -0.003 * p);\n" +
            "    blurCoordinates[2] = textureCoordinate + vec2(0.0, 0.003 * p);\n" +
            "    blurCoordinates[3] = textureCoordinate + vec2(0.0, 0.006 * p);\n" +
            "    blurCoordinates2[0] = textureCoordinate2 + vec2(-0.008 * p, 0.0);\n" +
            "    blurCoordinates2[1] = textureCoordinate2 + vec2(-0.008 * p, 0.006 * p);\n" +
            " \t blurCoordinates2[2] = textureCoordinate2 + vec2(0.0, 0.006 * p);\n" +
            "    blurCoordinates2[3] = textureCoordinate2 + vec2(0.008 * p, 0.006 * p);\n" +
            "    blurCoordinates2[4] = textureCoordinate2 + vec2(0.008 * p, 0.0);\n" +
            "    blurCoordinates2[5] = textureCoordinate2 + vec2(0.008 * p, -0.006 * p);\n" +
            "    blurCoordinates2[6] = textureCoordinate2 + vec2(0.0, -0.006 * p);\n" +
            "    blurCoordinates2[7] = textureCoordinate2 + vec2(-0.008 * p, -0.006 * p);\n" +
            "}";

    /**
     * Vertical box blur of the horizontally blurred image. The alpha is the mean squared
     * difference of the green channel of the second texture over a 3x3 neighbourhood against
     * the blurred value: alpha = var / (var + 0.01 * softenLevel * softenLevel).
     */
    private static final String BOX_FILTER_V_FRAGMENT_SHADER_OES = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform samplerExternalOES inputImageTexture2;\n" +
            "uniform float softenLevel;" +
            "varying vec2 blurCoordinates[4];\n" +
            "varying vec2 blurCoordinates2[8];\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "void main() {\n" +
            "    vec4 resultColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[0]));\n" +
            "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[1]));\n" +
            "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[2]));\n" +
            "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[3]));\n" +
            "\t resultColor /= 5.0;\n" +
            "    float var = texture2D(inputImageTexture2, textureCoordinate2).g - resultColor.g;\n" +
            " \t var = var*var;\n" +
            "    vec4 var2;\n" +
            "    vec4 var3;\n" +
            "    var2[0] = texture2D(inputImageTexture2, blurCoordinates2[0]).g - resultColor.g;\n" +
            "    var2[1] = texture2D(inputImageTexture2, blurCoordinates2[1]).g - resultColor.g;\n" +
            "    var2[2] = texture2D(inputImageTexture2, blurCoordinates2[2]).g - resultColor.g;\n" +
            "    var2[3] = texture2D(inputImageTexture2, blurCoordinates2[3]).g - resultColor.g;\n" +
            "    var3[0] = texture2D(inputImageTexture2, blurCoordinates2[4]).g - resultColor.g;\n" +
            "    var3[1] = texture2D(inputImageTexture2, blurCoordinates2[5]).g - resultColor.g;\n" +
            "    var3[2] = texture2D(inputImageTexture2, blurCoordinates2[6]).g - resultColor.g;\n" +
            "    var3[3] = texture2D(inputImageTexture2, blurCoordinates2[7]).g - resultColor.g;\n" +
            "    var2 *= var2;\n" +
            "    var3 *= var3;\n" +
            "    var += (var2[0] + var2[1] + var2[2] + var2[3] + var3[0] + var3[1] + var3[2] + var3[3]);\n" +
            "\t var /= 9.0;\n" +
            "\t float alpha =  var / (var + 0.01 * softenLevel * softenLevel);\n" +
            "    resultColor.a = alpha;\n" +
            "\t gl_FragColor = vec4(resultColor.rgb,resultColor.a);\n" +
            "}";

    /**
     * Same arithmetic as the OES variant, but both inputs are plain sampler2D, so no
     * external-image extension is declared. The two lower-side taps are clamped to at least 0 and
     * the two upper-side taps to at most 0.995 on both axes. This keeps edge pixels from sampling
     * past the texture border.
     */
    private static final String BOX_FILTER_V_FRAGMENT_SHADER_2D = "precision mediump float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform float softenLevel;" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "varying vec2 blurCoordinates[4];\n" +
            "varying vec2 blurCoordinates2[8];\n" +
            "void main() {\n" +
            "    vec4 resultColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[0]));\n" +
            "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[1]));\n" +
            "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[2]));\n" +
            "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[3]));\n" +
            "\t resultColor /= 5.0;\n" +
            "    float var = texture2D(inputImageTexture2, textureCoordinate2).g - resultColor.g;\n" +
            " \t var = var*var;\n" +
            "    vec4 var2;\n" +
            "    vec4 var3;\n" +
            "    var2[0] = texture2D(inputImageTexture2, blurCoordinates2[0]).g - resultColor.g;\n" +
            "    var2[1] = texture2D(inputImageTexture2, blurCoordinates2[1]).g - resultColor.g;\n" +
            "    var2[2] = texture2D(inputImageTexture2, blurCoordinates2[2]).g - resultColor.g;\n" +
            "    var2[3] = texture2D(inputImageTexture2, blurCoordinates2[3]).g - resultColor.g;\n" +
            "    var3[0] = texture2D(inputImageTexture2, blurCoordinates2[4]).g - resultColor.g;\n" +
            "    var3[1] = texture2D(inputImageTexture2, blurCoordinates2[5]).g - resultColor.g;\n" +
            "    var3[2] = texture2D(inputImageTexture2, blurCoordinates2[6]).g - resultColor.g;\n" +
            "    var3[3] = texture2D(inputImageTexture2, blurCoordinates2[7]).g - resultColor.g;\n" +
            "    var2 *= var2;\n" +
            "    var3 *= var3;\n" +
            "    var += (var2[0] + var2[1] + var2[2] + var2[3] + var3[0] + var3[1] + var3[2] + var3[3]);\n" +
            "\t var /= 9.0;\n" +
            "\t float alpha =  var / (var + 0.01 * softenLevel * softenLevel);\n" +
            "    resultColor.a = alpha;\n" +
            "\t gl_FragColor = vec4(resultColor.rgb, resultColor.a);\n" +
            "}";

    /**
     * Vertex stage of the horizontal pass. It applies textureMatrix to the incoming coordinate
     * before any offset is added, so the taps follow the transformed orientation. The four taps
     * sit at -0.008, -0.004, +0.004 and +0.008 on x, scaled by eyesDistanceRatio.
     */
    private static final String BOX_FILTER_H_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform float eyesDistanceRatio;\n" +
            "uniform mat4 textureMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 blurCoordinates[4];\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
            "    float p = eyesDistanceRatio;\n" +
            "    blurCoordinates[0] = textureCoordinate + vec2(-0.008 * p, 0.0);\n" +
            "    blurCoordinates[1] = textureCoordinate + vec2(-0.004 * p, 0.0);\n" +
            "    blurCoordinates[2] = textureCoordinate + vec2(0.004 * p, 0.0);\n" +
            "    blurCoordinates[3] = textureCoordinate + vec2(0.008 * p, 0.0);\n" +
            "}";

    /**
     * Horizontal five-tap mean of an external OES image; this needs GL_OES_EGL_image_external and
     * samplerExternalOES. The centre sample plus four clamped neighbours are summed and divided by
     * 5.0, and alpha is averaged along with colour.
     */
    private static final String BOX_FILTER_H_FRAGMENT_SHADER_OES = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 blurCoordinates[4];\n" +
            "void main() {\n" +
            "    vec4 resultColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[0]));\n" +
            "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[1]));\n" +
            "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[2]));\n" +
            "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[3]));\n" +
            "\t resultColor /= 5.0;\n" +
            "\t gl_FragColor = resultColor;\n" +
            "}";

    /**
     * Horizontal five-tap mean for a regular 2D texture. The sampling, clamping and averaging
     * match the OES variant exactly; only the sampler type and the missing extension line differ.
     */
    private static final String BOX_FILTER_H_FRAGMENT_SHADER_2D = "" +
            "precision mediump float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 blurCoordinates[4];\n" +
            "void main() {\n" +
            "    vec4 resultColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[0]));\n" +
            "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[1]));\n" +
            "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[2]));\n" +
            "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[3]));\n" +
            "\t resultColor /= 5.0;\n" +
            "\t gl_FragColor = resultColor;\n" +
            "}";

    private FloatBuffer mPositions;
    private FloatBuffer mTextureCoordinates;
    private int mProgramH;
    private final int mPositionLocation;
    private final int mInputTextureCoordinateLocation;
    private float mEyesDistanceRatio;
    private int mEyesDistanceRatioHLocation;
    private float mSoftenLevel;
    private int mSoftenLevelLocation;
    /**
     * Divisor applied to the source dimensions in onConfigGLResource; it must stay non-zero or
     * that integer division throws.
     */
    private int mScaleFactor = 4;
    /**
     * Set only by onConfigGLResource, together with mPreFramebufferHeight.
     */
    private int mPreFramebufferWidth;
    private int mPreFramebufferHeight;
    private int mProgramV;
    private int mEyesDistanceRatioVLocation;
    /**
     * Sixteen floats, matching the mat4 textureMatrix uniform that the horizontal vertex shader
     * declares.
     */
    private float[] mTextureMatrix;
    private int mTextureMatrixLocation;
    private int mTextureMatrix2Location;
    private final int mInputTextureCoordinate2Location;
    private int[] mFramebufferTextures;
    private int[] mFramebuffers;

    /**
     * The three coordinate locations are final and fixed here rather than queried from a program.
     * The framebuffer and texture arrays each hold one handle.
     */
    public SoftBaseRenderer() {
        mPositionLocation = 5;
        mInputTextureCoordinateLocation = 6;
        mInputTextureCoordinate2Location = 7;
        mFramebufferTextures = new int[1];
        mFramebuffers = new int[1];
        mTextureMatrix = new float[16];
    }

}
