package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/** Copies a texture of the given type with its alpha scaled by the opacity (1 until setOpacity). */
public class GPUImageOpacityFilter extends BaseFilter {
    private int mOpacityLocation = -1;
    private float mOpacity = 1f;

    public GPUImageOpacityFilter(BaseGLUtils.TextureType textureType) {
        super(MATRIX_VERTEX_SHADER, FilterShaders.fragment(textureType,
                "uniform lowp float opacity;\n",
                "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    gl_FragColor = vec4(color.rgb, color.a * opacity);\n"));
    }

    @Override
    protected void onInit() {
        super.onInit();
        mOpacityLocation = getLocationOfUniform("opacity");
        setFloat(mOpacityLocation, mOpacity);
    }

    public void setOpacity(float opacity) {
        mOpacity = opacity;
        setFloat(mOpacityLocation, mOpacity);
    }

    public float getOpacity() {
        return mOpacity;
    }
}
