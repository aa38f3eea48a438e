/*
 * Renders a texture through the inherited framebuffer-backed rectangle pipeline with a fragment
 * shader that copies each pixel's alpha into all four channels, giving a grayscale mask. init
 * installs the shader callback before calling the parent's init. render and release defer to the
 * parent.
 */
package com.alberen.shader;

import com.alberen.utils.ShaderCb;

public class AlphaConvertRectShader extends BaseRectShaderFBO {
	private static final String TAG = "AlphaConvertRectShader";
	private static final String COPY_VERTEX_SHADER =
			"";
	// Writes the source alpha into every output channel
	private static final String COPY_FRAGMENT_2D_SHADER = 
			"precision mediump float;\n"
			+ "varying vec2 vTextureCoord;\n"
			+ "uniform sampler2D sTexture;\n"
			+ "void main() {\n"
			+ "  vec4 color = texture2D(sTexture, vTextureCoord);\n"
			+ "  gl_FragColor.rgba = vec4(color.a);\n"
			+ "}\n";

	@Override
	public int init(int handle, int width, int height){
		// Installed before super.init so the callback is already in place when the parent
		// initialises.
		super.getBaseRectShader().setShaderListener(new ShaderCb() {

			@Override
			public String getVertexShader() {
				return COPY_VERTEX_SHADER;
			}

			@Override
			public String getFragmentShader(int program) {
				return COPY_FRAGMENT_2D_SHADER;
			}

			@Override
			public int init_additional_parame(int programHandle) {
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
		return super.init(handle, width, height);
	}

	@Override
	public int release(){
		super.release();
		return 0;
	}

	@Override
	public int render(int textureId){
		return super.render(textureId);
	}

}
