/*
 * Cuts the foreground out of a frame. The mask in the red channel of sTexture is thresholded at
 * 0.5. The colour sampled from sCurTexture is multiplied by the resulting 0 or 1, and the same
 * value is written to alpha. The callback registered in init caches the sCurTexture location.
 * set_additional_parame binds the texture id given to setTextureName.
 */
package com.alberen.shader;

import android.opengl.GLES20;

import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

public class ExtrackFrontShader extends BaseRectShaderFBO {
    /**
     * The hard threshold leaves no soft edge. A mask of 0.49 yields transparent black (0,0,0,0),
     * while 0.5 yields the full colour with alpha 1.
     */
    private static final String COPY_FRAGMENT_2D_SHADER = "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\nuniform sampler2D sCurTexture;\nvoid main() {\n  float mask = texture2D(sTexture, vec2(vTextureCoord.x,vTextureCoord.y)).r;\n  if (mask < 0.5){mask = 0.0;}else{mask = 1.0;}\n  vec3 color = texture2D(sCurTexture, vec2(vTextureCoord.x,vTextureCoord.y)).rgb; \n  gl_FragColor.rgb = color * vec3(mask);\n  gl_FragColor.a = mask;\n}\n";
    private static final String COPY_VERTEX_SHADER = "";
    private static final String TAG = "ExtrackFrontShader";
    private int sampleHandle;
    private int textureId;

    public ExtrackFrontShader() {
        this.sampleHandle = 0;
        this.textureId = -1;
    }

    @Override
    public int init(int type, int width, int height) {
        getBaseRectShader().setShaderListener(new ShaderCb() {
            @Override
            public int draw_end() {
                return 0;
            }

            @Override
            public String getFragmentShader(int shaderType) {
                return ExtrackFrontShader.COPY_FRAGMENT_2D_SHADER;
            }

            @Override
            public String getVertexShader() {
                return "";
            }

            @Override
            public int init_additional_parame(int program) {
                // The cached location is reused by every later set_additional_parame call on the
                // same program.
                ExtrackFrontShader.this.sampleHandle = GLES20.glGetUniformLocation(program, "sCurTexture");
                return GlUtil.checkGlError("glGetUniformLocation mSampleHandle");
            }

            @Override
            public int set_additional_parame() {
                // The sampler value 1 matches GL_TEXTURE1 (33985), and 3553 is GL_TEXTURE_2D. If
                // glActiveTexture reports a negative code, the bind is skipped and that code is
                // returned.
                GLES20.glUniform1i(ExtrackFrontShader.this.sampleHandle, 1);
                GLES20.glActiveTexture(33985);
                int checkGlError = GlUtil.checkGlError("glActiveTexture");
                if (checkGlError >= 0) {
                    GLES20.glBindTexture(3553, ExtrackFrontShader.this.textureId);
                    return GlUtil.checkGlError("glBindTexture");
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
     * Read when set_additional_parame next runs; until then the id stays at its initial -1.
     */
    public void setTextureName(int textureId) {
        this.textureId = textureId;
    }
}
