/*
 * Composites two textures under a mask. The fragment shader reads the mask from the red channel of
 * sTexture and forces any value above 0.1 to 1.0. It then mixes the back colour toward the front
 * colour by that amount, with alpha fixed at 1. init registers a callback that supplies this
 * shader and looks up the sFrontTexture and sBackTexture locations. Whenever set_additional_parame
 * runs, it binds the front and back textures to units 1 and 2, using the ids given to
 * setTextureId.
 */
package com.alberen.shader;

import android.opengl.GLES20;

import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

public class CoverMaskShader extends BaseRectShaderFBO {
    /**
     * Mask values at or below 0.1 stay fractional. A mask of 0.05 gives 95% back and 5% front,
     * while 0.3 is forced to 1.0 and shows only the front colour.
     */
    private static final String COPY_FRAGMENT_2D_SHADER = "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\nuniform sampler2D sFrontTexture;\nuniform sampler2D sBackTexture;\nvoid main() {\n  float mask = texture2D(sTexture, vTextureCoord).r;\n  if (mask > 0.1) {mask = 1.0;}\n  vec4 frontColor = texture2D(sFrontTexture, vTextureCoord); \n  vec4 backColor = texture2D(sBackTexture, vTextureCoord); \n  gl_FragColor.rgb = mix(backColor.rgb,frontColor.rgb,vec3(mask));\n  gl_FragColor.a = 1.0;\n}\n";
    private static final String COPY_VERTEX_SHADER = "";
    private static final String TAG = "CompositeShader";
    private int backHandle;
    private int backTexture;
    private int frontHandle;
    private int frontTexture;
    private int height;
    private int width;

    public CoverMaskShader() {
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
                return CoverMaskShader.COPY_FRAGMENT_2D_SHADER;
            }

            @Override
            public String getVertexShader() {
                return "";
            }

            @Override
            public int init_additional_parame(int program) {
                // A negative GlUtil.checkGlError result ends the chain and is returned. The back
                // location is looked up only after the front lookup reports a non-negative code.
                CoverMaskShader.this.frontHandle = GLES20.glGetUniformLocation(program, "sFrontTexture");
                int checkGlError = GlUtil.checkGlError("glGetUniformLocation sFrontTexture");
                if (checkGlError >= 0) {
                    CoverMaskShader.this.backHandle = GLES20.glGetUniformLocation(program, "sBackTexture");
                    return GlUtil.checkGlError("glGetUniformLocation sBackTexture");
                }
                return checkGlError;
            }

            @Override
            public int set_additional_parame() {
                // Sampler uniforms take a texture unit index, not a texture id. Here 1 pairs with
                // GL_TEXTURE1 (33985) and 2 with GL_TEXTURE2 (33986); 3553 is GL_TEXTURE_2D. If
                // the index and the active unit differ, the shader samples the wrong texture.
                GLES20.glUniform1i(CoverMaskShader.this.frontHandle, 1);
                GLES20.glActiveTexture(33985);
                int checkGlError = GlUtil.checkGlError("glActiveTexture");
                if (checkGlError >= 0) {
                    GLES20.glBindTexture(3553, CoverMaskShader.this.frontTexture);
                    int bindFrontError = GlUtil.checkGlError("glBindTexture");
                    if (bindFrontError >= 0) {
                        // The back sampler and texture are set only if both front steps returned
                        // non-negative codes. A failed front bind leaves them unset for this call.
                        GLES20.glUniform1i(CoverMaskShader.this.backHandle, 2);
                        GLES20.glActiveTexture(33986);
                        int activeBackError = GlUtil.checkGlError("glActiveTexture");
                        if (activeBackError >= 0) {
                            GLES20.glBindTexture(3553, CoverMaskShader.this.backTexture);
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
     * Only stores the ids. They are bound the next time set_additional_parame runs, so they can
     * change without re-running init.
     */
    public void setTextureId(int frontTexture, int backTexture) {
        this.frontTexture = frontTexture;
        this.backTexture = backTexture;
    }
}
