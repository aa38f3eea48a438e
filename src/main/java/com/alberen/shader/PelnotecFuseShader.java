/*
 * Blends a front and a back texture by a soft mask. The fragment shader uses the red channel of
 * sTexture as a weight and outputs mix(back, front, weight), with alpha fixed at 1. Intermediate
 * weights are kept, so transitions fade rather than switch. init installs a callback that provides
 * this shader and caches the sFrontTexture and sBackTexture locations. When set_additional_parame
 * runs, it binds the ids from setTextureId to texture units 1 and 2.
 */
package com.alberen.shader;

import android.opengl.GLES20;

import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

public class PelnotecFuseShader extends BaseRectShaderFBO {
    /**
     * Example: mask 0.25, back (0.8, 0.8, 0.8) and front (0.0, 0.4, 0.0) give 0.75*back +
     * 0.25*front = (0.6, 0.7, 0.6).
     */
    private static final String COPY_FRAGMENT_2D_SHADER = "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\nuniform sampler2D sFrontTexture;\nuniform sampler2D sBackTexture;\nvoid main() {\n  \tfloat mask = texture2D(sTexture, vTextureCoord).r;\n  \tvec4 frontColor = texture2D(sFrontTexture, vTextureCoord); \n  \tvec4 backColor = texture2D(sBackTexture, vTextureCoord); \n\tgl_FragColor.rgb = mix(backColor.rgb,frontColor.rgb,vec3(mask));\n  \tgl_FragColor.a = 1.0;\n}\n";
    private static final String COPY_VERTEX_SHADER = "";
    private static final String TAG = "PelnotecBlendShader";
    private int backHandle;
    private int backTexture;
    private int frontHandle;
    private int frontTexture;
    private int height;
    private int width;

    public PelnotecFuseShader() {
        this.frontHandle = 0;
        this.backHandle = 0;
        // Texture ids stay at -1 until setTextureId supplies real ones.
        this.frontTexture = -1;
        this.backTexture = -1;
        this.width = 0;
        this.height = 0;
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
                return PelnotecFuseShader.COPY_FRAGMENT_2D_SHADER;
            }

            @Override
            public String getVertexShader() {
                return "";
            }

            @Override
            public int init_additional_parame(int program) {
                // The back lookup runs only if the check after the front lookup returns a
                // non-negative value. Otherwise that error code is returned to the caller.
                PelnotecFuseShader.this.frontHandle = GLES20.glGetUniformLocation(program, "sFrontTexture");
                int checkGlError = GlUtil.checkGlError("glGetUniformLocation sFrontTexture");
                if (checkGlError >= 0) {
                    PelnotecFuseShader.this.backHandle = GLES20.glGetUniformLocation(program, "sBackTexture");
                    return GlUtil.checkGlError("glGetUniformLocation sBackTexture");
                }
                return checkGlError;
            }

            @Override
            public int set_additional_parame() {
                // Sampler values are unit indices. Here 1 pairs with GL_TEXTURE1 (33985) and 2
                // with GL_TEXTURE2 (33986) further down, and 3553 is GL_TEXTURE_2D. Each index
                // must match its active unit, or the shader samples the wrong texture.
                GLES20.glUniform1i(PelnotecFuseShader.this.frontHandle, 1);
                GLES20.glActiveTexture(33985);
                int checkGlError = GlUtil.checkGlError("glActiveTexture");
                if (checkGlError >= 0) {
                    GLES20.glBindTexture(3553, PelnotecFuseShader.this.frontTexture);
                    int bindFrontError = GlUtil.checkGlError("glBindTexture");
                    if (bindFrontError >= 0) {
                        GLES20.glUniform1i(PelnotecFuseShader.this.backHandle, 2);
                        GLES20.glActiveTexture(33986);
                        int activeBackError = GlUtil.checkGlError("glActiveTexture");
                        if (activeBackError >= 0) {
                            // The first negative checkGlError code met is returned. A failed front
                            // bind therefore leaves the back sampler and texture unset for this
                            // call.
                            GLES20.glBindTexture(3553, PelnotecFuseShader.this.backTexture);
                            return GlUtil.checkGlError("glBindTexture");
                        }
                        return activeBackError;
                    }
                    return bindFrontError;
                }
                return checkGlError;
            }
        });
        return super.init(type, width, height);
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
     * Only stores the ids. They take effect the next time set_additional_parame binds them,
     * without re-running init.
     */
    public void setTextureId(int frontTexture, int backTexture) {
        this.frontTexture = frontTexture;
        this.backTexture = backTexture;
    }
}
