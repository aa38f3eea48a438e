package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * Copies a texture of the given type with its alpha multiplied by a factor (1 until setAlpha),
 * blended over what the target already holds.
 */
public class TransparentFilter extends BaseFilter {
    private int mAlphaLocation = -1;
    private float mAlpha = 1f;

    public TransparentFilter(BaseGLUtils.TextureType textureType) {
        super(MATRIX_VERTEX_SHADER, FilterShaders.fragment(textureType,
                "uniform float alpha;\n",
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    gl_FragColor = vec4(color.rgb, color.a * alpha);\n"));
        setTransparent(true, BaseGLUtils.BlendSrcType.BLEND_SRC_ALPHA);
    }

    @Override
    protected void onInit() {
        super.onInit();
        mAlphaLocation = getLocationOfUniform("alpha");
        setFloat(mAlphaLocation, mAlpha);
    }

    /** 0 (invisible) to 1 (as drawn); kept for later draws and programs. */
    public void setAlpha(float alpha) {
        mAlpha = Math.max(0f, Math.min(1f, alpha));
        setFloat(mAlphaLocation, mAlpha);
    }

    public float getAlpha() {
        return mAlpha;
    }
}
