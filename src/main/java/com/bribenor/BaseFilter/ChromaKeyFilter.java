package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

import java.nio.FloatBuffer;

/**
 * Chroma key: pixels whose chroma (Cb, Cr) lies within the similarity of the key colour become
 * transparent, with a soft edge over the smoothness range, and key-coloured spill at the edges is
 * desaturated over the spill range. Similarity, smoothness and spill take 1..1000 (thousandths),
 * opacity 0..100 (percent); contrast, brightness and gamma take -1..1 (0: unchanged). The key
 * colour is "green" (the default), "blue", "magenta" or "custom" (the colour of setKeyColor).
 */
public class ChromaKeyFilter extends BaseFilter {
    private static final String DECLARATIONS =
            "uniform vec2 keyChroma;\n" +
            "uniform vec2 pixelSize;\n" +
            "uniform float similarity;\n" +
            "uniform float smoothness;\n" +
            "uniform float spill;\n" +
            "uniform float opacity;\n" +
            "uniform float contrast;\n" +
            "uniform float brightness;\n" +
            "uniform float gamma;\n" +
            "uniform vec2 keepRange;\n" +
            "vec2 chromaOf(vec3 rgb) {\n" +
            "    return vec2(0.5 - 0.168736 * rgb.r - 0.331264 * rgb.g + 0.5 * rgb.b,\n" +
            "                0.5 + 0.5 * rgb.r - 0.418688 * rgb.g - 0.081312 * rgb.b);\n" +
            "}\n" +
            "float distanceAt(vec2 coord) {\n" +
            "    return distance(chromaOf(texture2D(inputImageTexture, coord).rgb), keyChroma);\n" +
            "}\n";

    private static final String BODY =
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float dist = (distanceAt(textureCoordinate)\n" +
            "            + distanceAt(textureCoordinate + vec2(-pixelSize.x, 0.0))\n" +
            "            + distanceAt(textureCoordinate + vec2(pixelSize.x, 0.0))\n" +
            "            + distanceAt(textureCoordinate + vec2(0.0, -pixelSize.y))\n" +
            "            + distanceAt(textureCoordinate + vec2(0.0, pixelSize.y))) / 5.0;\n" +
            "    float baseMask = dist - similarity;\n" +
            "    float fullMask = pow(clamp(baseMask / smoothness, 0.0, 1.0), 1.5);\n" +
            "    float spillMask = pow(clamp(baseMask / spill, 0.0, 1.0), 1.5);\n" +
            "    if (gl_FragCoord.x >= keepRange.x && gl_FragCoord.x <= keepRange.y) {\n" +
            "        fullMask = 1.0;\n" +
            "        spillMask = 1.0;\n" +
            "    }\n" +
            "    float grey = dot(color.rgb, vec3(0.2126, 0.7152, 0.0722));\n" +
            "    vec3 rgb = mix(vec3(grey), color.rgb, spillMask);\n" +
            "    rgb = (pow(max(rgb, vec3(0.0)), vec3(gamma)) - 0.5) * contrast + 0.5 + brightness;\n" +
            "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a * fullMask * opacity);\n";

    private float[] mKeyColor = {0f, 1f, 0f};
    private float[] mCustomKeyColor = {0f, 1f, 0f};
    private String mKeyColorType = "green";
    private int mSimilarity = 400;
    private int mSmoothness = 80;
    private int mSpill = 100;
    private int mOpacity = 100;
    private float mContrast;
    private float mBrightness;
    private float mGamma;
    private int mSourceWidth;
    private int mSourceHeight;
    /** Target x range (pixels) that is never keyed; empty while left >= right. */
    protected float mKeepLeft;
    protected float mKeepRight;

    public ChromaKeyFilter(BaseGLUtils.TextureType textureType) {
        super(MATRIX_VERTEX_SHADER, FilterShaders.fragment(textureType, DECLARATIONS, BODY));
        setTransparent(true, BaseGLUtils.BlendSrcType.BLEND_SRC_ALPHA);
    }

    public void setKeyColorType(String keyColorType) {
        mKeyColorType = keyColorType == null ? "green" : keyColorType;
        switch (mKeyColorType) {
            case "blue":
                mKeyColor = new float[]{0f, 0f, 1f};
                break;
            case "magenta":
                mKeyColor = new float[]{1f, 0f, 1f};
                break;
            case "custom":
                mKeyColor = mCustomKeyColor.clone();
                break;
            default:
                mKeyColor = new float[]{0f, 1f, 0f};
                break;
        }
    }

    public String getKeyColorType() {
        return mKeyColorType;
    }

    /** The custom key colour, 0..255 a channel; used while the key colour type is "custom". */
    public void setKeyColor(int red, int green, int blue) {
        mCustomKeyColor = new float[]{clampByte(red) / 255f, clampByte(green) / 255f, clampByte(blue) / 255f};
        if ("custom".equals(mKeyColorType)) {
            mKeyColor = mCustomKeyColor.clone();
        }
    }

    /** The key colour in use (r, g, b in 0..1). */
    public float[] getKeyColor() {
        return mKeyColor.clone();
    }

    public void setSimilarity(int similarity) {
        mSimilarity = clamp(similarity, 1, 1000);
    }

    public void setSmoothness(int smoothness) {
        mSmoothness = clamp(smoothness, 1, 1000);
    }

    public void setColorSpillReduction(int colorSpillReduction) {
        mSpill = clamp(colorSpillReduction, 1, 1000);
    }

    public void setOpacity(int opacity) {
        mOpacity = clamp(opacity, 0, 100);
    }

    public void setContrast(float contrast) {
        mContrast = Math.max(-1f, Math.min(1f, contrast));
    }

    public void setBrightness(float brightness) {
        mBrightness = Math.max(-1f, Math.min(1f, brightness));
    }

    public void setGamma(float gamma) {
        mGamma = Math.max(-1f, Math.min(1f, gamma));
    }

    /** The source's size, for the neighbour samples that soften the mask. */
    public void setSourceSize(int width, int height) {
        mSourceWidth = width;
        mSourceHeight = height;
    }

    @Override
    public void onDraw(int texture, FloatBuffer vertexBuffer, float[] vertexMatrix, FloatBuffer texBuffer, float[] imageMatrix) {
        if (isInitialized()) {
            float[] chroma = chromaOf(mKeyColor);
            setFloatVec2(getLocationOfUniform("keyChroma"), chroma);
            setFloatVec2(getLocationOfUniform("pixelSize"), new float[]{
                    mSourceWidth > 0 ? 1f / mSourceWidth : 0f, mSourceHeight > 0 ? 1f / mSourceHeight : 0f});
            setFloat(getLocationOfUniform("similarity"), mSimilarity / 1000f);
            setFloat(getLocationOfUniform("smoothness"), mSmoothness / 1000f);
            setFloat(getLocationOfUniform("spill"), mSpill / 1000f);
            setFloat(getLocationOfUniform("opacity"), mOpacity / 100f);
            // -1..1 mapped as the usual colour correction: contrast and gamma 0 leave colours as they are.
            setFloat(getLocationOfUniform("contrast"), mContrast < 0f ? mContrast + 1f : 1f / (1f - mContrast * 0.999f));
            setFloat(getLocationOfUniform("brightness"), mBrightness * 0.5f);
            setFloat(getLocationOfUniform("gamma"), mGamma < 0f ? 1f - mGamma : 1f / (1f + mGamma));
            setFloatVec2(getLocationOfUniform("keepRange"), new float[]{mKeepLeft, mKeepRight});
        }
        super.onDraw(texture, vertexBuffer, vertexMatrix, texBuffer, imageMatrix);
    }

    /** (Cb, Cr) of an RGB colour in 0..1, as the shader computes it. */
    static float[] chromaOf(float[] rgb) {
        return new float[]{
                0.5f - 0.168736f * rgb[0] - 0.331264f * rgb[1] + 0.5f * rgb[2],
                0.5f + 0.5f * rgb[0] - 0.418688f * rgb[1] - 0.081312f * rgb[2]};
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int clampByte(int value) {
        return clamp(value, 0, 255);
    }
}
