/*
 * Runs a bilateral blur over a texture through the inherited framebuffer rectangle pipeline. The
 * fragment shader weights a 15x15 neighbourhood by a spatial Gaussian (SIGMA) and a
 * colour-difference Gaussian (BSIGMA), then divides by the summed weights. init records the target
 * size and installs a callback that reads the three uniform locations from the program and uploads
 * stride and sigmas when asked. It then calls the parent init. The setters only change fields, so
 * new values take effect at the next upload.
 */
package com.alberen.shader;

import android.opengl.GLES20;

import com.alberen.utils.ShaderCb;

public class BilateralFilterShader extends BaseRectShaderFBO {
	private static final String TAG = "BilateralFilterShader";
	/**
	 * kSize is 7, and the symmetric kernel holds spatial weights for offsets 0 to 7 on both sides.
	 * bZ rescales the colour term so that a neighbour identical to the centre gets colour weight
	 * 1.
	 */
	private static final String FRAGMENT_2D_SHADER = "" + 
	        "precision mediump float;\n"   +   
	        "varying vec2 vTextureCoord;\n"  +      
	        "uniform sampler2D sTexture;\n"  + 
			"uniform vec2 uStride;\n" +
			"uniform float SIGMA; \n" +
			"uniform float BSIGMA; \n" +

	        "#define MSIZE 15 \n" +  
			
			"float normpdf(float x, float sigma)\n" +
			"{\n" +
			"\treturn 0.39894*exp(-0.5*x*x/(sigma*sigma))/sigma;\n" +
			"}\n" +
			
			"float normpdf3(vec3 v, float sigma)\n" +
			"{\n" +
			"\treturn 0.39894*exp(-0.5*dot(v,v)/(sigma*sigma))/sigma;\n" +
			"}\n" +
	        "void main()\n" +      
	        "{\n" +      
			"\tvec3 c = texture2D(sTexture, vTextureCoord).rgb;\n" +  
			                      
			"\tconst int kSize = (MSIZE-1)/2;\n" +  
			"\tfloat kernel[MSIZE];\n" +                    
			"\tvec3 final_colour = vec3(0.0);\n" +           
			
			"\tfloat Z = 0.0;\n" +  
			"\tfor (int j = 0; j <= kSize; ++j)\n" +  
			"\t{\n" +  
			"\t\tkernel[kSize+j] = kernel[kSize-j] = normpdf(float(j), SIGMA);\n" +  
			"\t}\n" +  
			                                    
			"\tvec3 cc;\n" +  
			"\tfloat factor;\n" +  
			"\tfloat bZ = 1.0/normpdf(0.0, BSIGMA);\n" +  
			"\tfor (int i=-kSize; i <= kSize; ++i)\n" +  
			"\t{\n" +  
			"\t\tfor (int j=-kSize; j <= kSize; ++j)\n" +  
			"\t\t{\n" +  
			"\t\t\tcc = texture2D(sTexture, vTextureCoord + uStride * vec2(float(i),float(j))).rgb;\n" +  
			"\t\t\tfactor = normpdf3(cc-c, BSIGMA)*bZ*kernel[kSize+j]*kernel[kSize+i];\n" +  
			"\t\t\tZ += factor;\n" +  
			"\t\t\tfinal_colour += factor*cc;\n" +  
			"\t\t}\n" +  
			"\t}\t\n" +  			

	        "\tgl_FragColor = vec4(final_colour/Z, 1.0);\n" +      
	        "}\n";

	private int m_width = 0, m_height = 0;
	/**
	 * m_stride is the distance in pixels between neighbouring taps, and it is converted to texture
	 * units before upload.
	 */
	private int m_stride = 1, mStrideHandle = 0;
	/**
	 * SIGMA is measured in tap steps, while BSIGMA applies to RGB differences in the 0 to 1 range.
	 */
	private float m_sigma = 10.0f, m_bsigma = 0.4f;
	private int mSigmaHandle = 0, mBSigmaHandle = 0;

	@Override
	public int init(int handle, int width, int height){
		m_width = width;
		m_height = height;
		super.getBaseRectShader().setShaderListener(new ShaderCb() {

			@Override
			public String getVertexShader() {
				return "";
			}

			@Override
			public String getFragmentShader(int program) {
				return FRAGMENT_2D_SHADER;
			}

			@Override
			public int init_additional_parame(int program) {
				// The locations come from the program passed to the callback, and
				// set_additional_parame reuses them.
				mStrideHandle = GLES20.glGetUniformLocation(program, "uStride");
				mSigmaHandle = GLES20.glGetUniformLocation(program, "SIGMA");
				mBSigmaHandle = GLES20.glGetUniformLocation(program, "BSIGMA");
				return 0;
			}

			// Converts the pixel stride into texture units. For example, stride 2 on a 640x480
			// target gives (2/640, 2/480), so the taps reach 14 pixels on each side.
			@Override
			public int set_additional_parame() {
				// Sampling step in texture coordinates
				GLES20.glUniform2f(mStrideHandle, (float)m_stride/m_width, (float)m_stride/m_height);
				GLES20.glUniform1f(mSigmaHandle, m_sigma);
				GLES20.glUniform1f(mBSigmaHandle, m_bsigma);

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

	/**
	 * Spatial spread: larger values let distant taps weigh more.
	 */
	public void setSigma(float sigma){
		m_sigma = sigma;
	}

	/**
	 * Colour tolerance: larger values blend across bigger colour differences, so edges are
	 * preserved less.
	 */
	public void setBSigma(float bsigma){
		m_bsigma = bsigma;
	}

	/**
	 * Widens the sampled area without adding taps, since each step skips stride pixels.
	 */
	public void setStride(int stride){
		m_stride = stride;
	}


}
