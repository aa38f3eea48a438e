/*
 * Blend pass on the parent FBO rectangle. Each pixel samples the texture given to setTexture with
 * a vertically flipped coordinate and scales it by one minus the alpha of the rendered input
 * texture. init installs the shader callbacks before running the parent setup.
 */
package com.alberen.shader;

import android.opengl.GLES20;

import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

public class TextureBlendShader extends BaseRectShaderFBO {
	private final static String TAG = "TextureBlendShader";
	/**
	 * For example, an input alpha of 0.25 gives alpha 0.75, so an overlay color of (1,0,0,1)
	 * becomes rgb (0.75,0,0) with alpha 0.75; where the input is opaque the output is transparent
	 * black.
	 */
	private final static String COPY_FRAGMENT_2D_SHADER = "" +
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform sampler2D sTexture;\n" +
			"uniform sampler2D sCurTexture;\n" +
			"void main() {\n" +
			"  float alpha = 1.0 - texture2D(sTexture, vTextureCoord).a;\n" +
			"  vec4 color = texture2D(sCurTexture, vec2(vTextureCoord.x, 1.0 - vTextureCoord.y));\n" +
			"  color.a *= alpha;\n" +
			"  gl_FragColor.rgb = color.rgb * vec3(alpha);\n" +
			"  gl_FragColor.a = color.a;\n" +
			"}\n";
	private final static String COPY_VERTEX_SHADER = "";
	private int mSampleHandle = 0;
	private int m_TextureName = -1;
	@Override
	public int init(int width, int height, int out_w){
		BaseRectShader base = super.getBaseRectShader();
		base.setShaderListener(new ShaderCb(){
			@Override
			public String getVertexShader() {
				return COPY_VERTEX_SHADER;
			}
			
			@Override
			public String getFragmentShader(int style) {
				return COPY_FRAGMENT_2D_SHADER;
			}
			
			@Override
			public int init_additional_parame(int program) {
				mSampleHandle = GLES20.glGetUniformLocation(program, "sCurTexture");
				int ret = GlUtil.checkGlError("glGetUniformLocation mSampleHandle");
				return ret;
			}
			
			@Override
			public int set_additional_parame() {
				 // sCurTexture reads unit 1, matching the GL_TEXTURE1 activation and the bind
				 // below.
				 GLES20.glUniform1i(mSampleHandle, 1); 
				 GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				 int ret = GlUtil.checkGlError("glActiveTexture");
				 if(ret < 0){
					 return ret;
				 }
				 GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureName);
				 ret = GlUtil.checkGlError("glBindTexture");
				return ret;
			}
			
			@Override
			public int draw_end() {
				return 0;
			}
		});
		// The callbacks are set before this call so they are in place during it, and any
		// non-negative result is returned as 0.
		int ret = super.init(width, height, out_w);
		if(ret < 0){
			return ret;
		}
		return 0;
	}
	
	@Override
	public int release(){
		super.release();
		return 0;
	}
	
	@Override
	public int render(int texid){
		return super.render(texid);
	}
	
	public void setTexture(int textid){
		m_TextureName = textid;
	}
}
