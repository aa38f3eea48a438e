package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * Gaussian blur in one pass: each pixel is the weighted mean of a (2 * radius + 1) square of
 * samples, spaced so that the square spans blurSize pixels on each side of it.
 */
public class GPUImageGaussianBlurFilter extends BaseFilter {
    private final float mBlurSize;
    private final int mRadius;
    private int mTexelStepLocation = -1;

    /** textureType null blurs a 2D texture. */
    public GPUImageGaussianBlurFilter(float blurSize, int radius, BaseGLUtils.TextureType textureType) {
        super(MATRIX_VERTEX_SHADER, FilterShaders.fragment(
                textureType == null ? BaseGLUtils.TextureType.TEXTURE_2D : textureType,
                "uniform highp vec2 texelStep;\n", body(Math.max(radius, 1))));
        mBlurSize = blurSize;
        mRadius = Math.max(radius, 1);
    }

    private static String body(int radius) {
        double sigma = radius / 2.0 + 0.5;
        double total = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                total += Math.exp(-(x * x + y * y) / (2 * sigma * sigma));
            }
        }
        StringBuilder sb = new StringBuilder("    lowp vec4 sum = vec4(0.0);\n");
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                double w = Math.exp(-(x * x + y * y) / (2 * sigma * sigma)) / total;
                sb.append("    sum += texture2D(inputImageTexture, textureCoordinate + texelStep * vec2(")
                        .append(x).append(".0, ").append(y).append(".0)) * ").append((float) w).append(";\n");
            }
        }
        return sb.append("    gl_FragColor = sum;\n").toString();
    }

    @Override
    protected void onInit() {
        super.onInit();
        mTexelStepLocation = getLocationOfUniform("texelStep");
        setTexelStep();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setTexelStep();
    }

    private void setTexelStep() {
        int width = getOutputWidth();
        int height = getOutputHeight();
        if (mTexelStepLocation >= 0 && width > 0 && height > 0) {
            setFloatVec2(mTexelStepLocation, new float[]{mBlurSize / mRadius / width, mBlurSize / mRadius / height});
        }
    }
}
