/*
 * Runs a caller-supplied fragment shader over a rectangle through BaseRectShaderFBO and feeds it a
 * uStride uniform built from an integer pixel stride and the size given to init. The callback
 * returns fragmentShaderText at the moment it is asked, so initBefore has to run before the source
 * is requested.
 */
package com.alberen.shader;

import android.opengl.GLES20;

import com.alberen.utils.ShaderCb;

public class BlurRectShaderProxy extends BaseRectShaderFBO {
    private static final String TAG = "BlurRectShaderProxy";
    private String fragmentShaderText = "";
    private int height;
    /**
     * Pixel stride that set_additional_parame turns into texture-coordinate units; it starts at 1.
     */
    private int stride;
    private int strideHandle;
    private int width;

    public BlurRectShaderProxy() {
        this.width = 0;
        this.height = 0;
        this.stride = 1;
        this.strideHandle = 0;
    }

    @Override
    public int init(int type, int width, int height) {
        this.width = width;
        this.height = height;
        getBaseRectShader().setShaderListener(new ShaderCb() {
            @Override
            public int draw_end() {
                return 0;
            }

            @Override
            public String getFragmentShader(int shaderType) {
                return BlurRectShaderProxy.this.fragmentShaderText;
            }

            @Override
            public String getVertexShader() {
                return "";
            }

            @Override
            public int init_additional_parame(int program) {
                // The location is cached on the outer object so set_additional_parame can write
                // uStride without looking it up again.
                BlurRectShaderProxy.this.strideHandle = GLES20.glGetUniformLocation(program, "uStride");
                return 0;
            }

            // For stride 2 and a 720x1280 size, this sends (2/720, 2/1280), about (0.00278,
            // 0.00156). The float cast comes before the division so the result is not truncated to
            // 0.
            @Override
            public int set_additional_parame() {
                // Stride expressed as a fraction of the texture size
                GLES20.glUniform2f(BlurRectShaderProxy.this.strideHandle, (float) BlurRectShaderProxy.this.stride / BlurRectShaderProxy.this.width, (float) BlurRectShaderProxy.this.stride / BlurRectShaderProxy.this.height);
                return 0;
            }
        });
        return super.init(type, width, height);
    }

    public void initBefore(String fragmentShader) {
        this.fragmentShaderText = fragmentShader;
    }

    @Override
    public int release() {
        super.release();
        return 0;
    }

    @Override
    public int render(int texture) {
        return super.render(texture);
    }

    /**
     * The new value is read when set_additional_parame next runs, not at init.
     */
    public void setStride(int stride) {
        this.stride = stride;
    }
}
