/*
 * Pass-through copy shader on the parent FBO path that draws a mask texture through a separate
 * BaseRectShader in its drawBefore hook. The mask shader and the hook are created on the first
 * init, and again after release has nulled them. render delegates to the parent.
 */
package com.alberen.shader;

import com.alberen.utils.ShaderCb;

public class TransformRectShader extends TransformBaseShader {
	private final static String TAG = "TransformRectShader";
	private final static String COPY_FRAGMENT_2D_SHADER = "" +
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform sampler2D sTexture;\n" +
			"void main() {\n" +
			"  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
			"  gl_FragColor.rgba = color;\n" +
			"}\n";
	private final static String COPY_VERTEX_SHADER = "";
	private BaseRectShader m_maskShader;
	private int m_maskTextureId = -1;
	@Override
	public int init(int width, int height, int out_w){
		int ret  = 0;
		if(m_maskShader == null){
			m_maskShader = new BaseRectShader(1);
			ret = m_maskShader.init(1);
			// If the mask fails, init returns before the fragment callbacks are installed and
			// before the parent is initialised.
			if(ret < 0){
				m_maskShader = null;
				return ret;
			}
			super.setDrawCall(new BaseRectShaderFBO.DrawCall(){
				@Override
				public void drawBefore() {
					// Draws whichever id setMaskTextureId last stored.
					if(m_maskShader != null){
						//has init at begin
						m_maskShader.draw(m_maskTextureId);
					}
				}

				@Override
				public void drawEnd() {
					
				}
			});
		}
		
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
				return 0;
			}
			
			@Override
			public int set_additional_parame() {
				return 0;
			}
			
			@Override
			public int draw_end() {
				return 0;
			}
		});
		ret = super.init(width, height, out_w);
		return ret;
	}
	
	@Override
	public int release(){
		if(m_maskShader != null){
			m_maskShader.release();
			// Nulling lets the next init recreate the mask shader and register the draw hook
			// again.
			m_maskShader = null;
		}
		super.release();
		return 0;
	}
	
	@Override
	public int render(int texid){
		return super.render(texid);
	}
	
	public void setMaskTextureId(int textid){
		m_maskTextureId = textid;
	}
}
