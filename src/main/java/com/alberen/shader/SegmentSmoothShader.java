/*
 * Smooths a mask over time by mixing each new frame's red channel with a stored previous frame.
 * combine_with_previous_ratio weights the new frame. The previous frame is kept as a copy in a
 * private FBO made by priSave. The first render only stores the input and returns it unchanged.
 * With accumulation on, the stored frame is the smoothed output, forming a running average;
 * otherwise it is the raw input.
 */
package com.alberen.shader;

import android.opengl.GLES20;

import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

public class SegmentSmoothShader extends BaseRectShaderFBO
{
	private final static String TAG = "SegmentSmoothShader";

	private static final String COPY_VERTEX_SHADER = 
			"" ;

	/**
	 * Red and alpha both receive the mixed value. With ratio 0.65, new 1.0 and previous 0.0, the
	 * output is 0.65.
	 */
	private static final String COPY_FRAGMENT_2D_SHADER =
			"precision mediump float;\n"
			+ "varying vec2 vTextureCoord;\n"
			+ "uniform sampler2D sTexture;\n" 
			+ "uniform sampler2D sPreTexture;\n" 
			+ "uniform float combine_with_previous_ratio;\n" 

			+ "void main() {\n"
			+ "float new_mask_value = texture2D(sTexture, vTextureCoord).r;\n"
			+ "float prev_mask_value = texture2D(sPreTexture, vTextureCoord).r;\n"
			+ "const float c1 = 5.68842;\n"
			+ "const float c2 = -0.748699;\n"
			+ "const float c3 = -57.8051;\n"
			+ "const float c4 = 291.309;\n"
			+ "const float c5 = -624.717;\n"
			+ "float t = new_mask_value - 0.5;\n"
			+ "float x = t * t;\n"
			+ "float uncertainty = 1.0 - min(1.0, x * (c1 + x * (c2 + x * (c3 + x * (c4 + x * c5)))));\n"
			+ "new_mask_value = mix(prev_mask_value, new_mask_value, combine_with_previous_ratio);\n"

			+ "gl_FragColor = vec4(new_mask_value, 0.0, 0.0, new_mask_value);\n"
			+ "}\n";

	/**
	 * Size captured in init and used when the previous-frame FBO is created.
	 */
	private int m_width = 0;
	private int m_height = 0;

	/**
	 * -1 means no previous frame is stored. release resets it, so the next render primes the store
	 * again.
	 */
	private int m_preTexId = -1;
	private int mPreHandle = 0;

	private int mCombineRatioHandle = 0;
	private float m_combineRatio = 0.65f;

	private BaseRectShaderFBO m_preFBO;

	private boolean m_bUseAccu = false;

	public void setCombineRatio(float ratio)
	{
		m_combineRatio = ratio;
	}

	public void setUseAccu(boolean bUse)
	{
		m_bUseAccu = bUse;
	}

	/**
	 * Creates the copy FBO lazily at the init size, then renders the given texture into it; the
	 * returned texture becomes the previous frame for the next draw.
	 */
	private void priSave(int srcTextId)
	{
		if (m_preFBO == null)
		{
			m_preFBO = new BaseRectShaderFBO();
			m_preFBO.init(1, m_width, m_height);
		}			

		m_preTexId = m_preFBO.render(srcTextId);
	}

	@Override
	public int init(final int type, final int width, final int height)
	{
		m_width = width;
		m_height = height;

		super.getBaseRectShader().setShaderListener(new ShaderCb() {

			@Override
			public String getFragmentShader(int width) {
				return COPY_FRAGMENT_2D_SHADER;
			}

			@Override
			public String getVertexShader() {
				return COPY_VERTEX_SHADER;
			}

			@Override
			public int init_additional_parame(int program) {
				mPreHandle = GLES20.glGetUniformLocation(program, "sPreTexture");
				int err = GlUtil.checkGlError("glGetUniformLocation sPreTexture");
				if(err < 0)
				{
					return err;
				}

				mCombineRatioHandle = GLES20.glGetUniformLocation(program, "combine_with_previous_ratio");
				err = GlUtil.checkGlError("glGetUniformLocation mCombineRatioHandle");
				if(err < 0)
				{
					return err;
				}

				return err;						
			}

			@Override
			public int set_additional_parame() {
				// sPreTexture reads from unit 1, which is bound here to the stored previous frame.
				GLES20.glUniform1i(mPreHandle, 1);

				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				int err = GlUtil.checkGlError("glActiveTexture");
				if (err < 0) {
					return err;
				}

				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_preTexId);
				err = GlUtil.checkGlError("glBindTexture");
				if(err < 0)
				{
					return err;
				}

				if (mCombineRatioHandle >= 0)
				{
					GLES20.glUniform1f(mCombineRatioHandle, m_combineRatio);
				}

				return err;						
			}

			@Override
			public int draw_end() {
				return 0;
			}

		});

		int ret = super.init(type, width, height);

		return ret;
	}

	@Override
	public int release()
	{
		if (m_preFBO != null)
		{
			m_preFBO.release();
			m_preFBO = null;
		}
		m_preTexId = -1;

		super.release();
		return 0;
	}

	@Override
	public int render(int srcTextId)
	{
		// First frame after init or release: nothing to mix with yet.
		if (m_preTexId < 0)
		{
			priSave(srcTextId);
			return srcTextId;
		}			

		int dstTextId = super.render(srcTextId);

		// Example with ratio 0.65 and masks 1, 0, 0: the outputs are 1, then 0.35, then 0.1225
		// with accumulation, or 0 without it.
		if (m_bUseAccu)
		{
			priSave(dstTextId);
		}
		else
		{
			priSave(srcTextId);
		}

		return dstTextId;
	}
}
