/*
 * Draws frames of a video decoded into an external OES texture, where each frame's right half
 * holds colour and its left half holds alpha in the red channel. The alpha is further scaled by
 * one minus the alpha of the input texture. init creates the player once and takes its texture
 * name, installs the shader callbacks, and then initialises the base. render latches the newest
 * decoded frame and hands its transform matrix to the base shader before drawing. release frees
 * the player before the base resources.
 */
package com.alberen.shader;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.ralrito.utils.LogDebug;
import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

public class PlayerBlendShader extends BaseRectShaderFBO
{
	private final static String TAG = "PlayerBlendShader";

	private static final String COPY_VERTEX_SHADER = 
		"";

	/**
	 * At vTextureCoord.x 0.4, colour is read at x 0.7 and alpha at x 0.2. The input is sampled
	 * with y flipped; an input alpha of 0.25 scales the video alpha by 0.75. Output is
	 * premultiplied by the final alpha.
	 */
	private static final String COPY_FRAGMENT_OES_SHADER =
			"#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float;\n"
			+ "varying vec2 vTextureCoord;\n"
			+ "uniform sampler2D sTexture;\n" 
			+ "uniform samplerExternalOES sCurTexture;\n"

			+ "void main() {\n"  
			+ "  float alpha = 1.0 - texture2D(sTexture, vec2(vTextureCoord.x,1.0-vTextureCoord.y)).a;\n"
			+ "  vec4 color = vec4(0.0); \n"
			+ "  color.rgb = texture2D(sCurTexture, vec2(0.5*vTextureCoord.x+0.5, vTextureCoord.y)).rgb; \n"
			+ "  color.a = texture2D(sCurTexture, vec2(0.5*vTextureCoord.x, vTextureCoord.y)).r; \n"
			+ "  color.a *= alpha;\n"
			+ "  gl_FragColor.rgb = color.rgb * vec3(color.a);\n"
			+ "  gl_FragColor.a = color.a;\n"
			+ "}\n";

	private SurfaceTextureManagerPlayer m_player;
	private int mSampleHandle = 0;
	private int mTexutreId = -1;

	private float[] mTextureMat = new float[16];

	public boolean IsReady()
	{
		if (m_player != null && m_player.IsReady())
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the player's init result. On failure the player is released and nulled, and no
	 * shader is set up.
	 */
	public int init(final int type, final int width, final int height, String videoFile ) {

		int ret = 0;
		// A repeated call reuses the existing player and its texture name.
		if(m_player == null)
		{
			m_player = new SurfaceTextureManagerPlayer();
			ret = m_player.init(videoFile);
			if(ret < 0)
			{
				m_player.release();
				m_player = null;
				return ret;
			}

			mTexutreId = m_player.getTextureId();

		}

		super.getBaseRectShader().setShaderListener(new ShaderCb() {

			@Override
			public String getFragmentShader(int width) {
				return COPY_FRAGMENT_OES_SHADER;
			}

			@Override
			public String getVertexShader() {
				return COPY_VERTEX_SHADER;
			}

			@Override
			public int init_additional_parame(int program) {
				mSampleHandle = GLES20.glGetUniformLocation(program, "sCurTexture");
				int err = GlUtil.checkGlError("glGetUniformLocation mSampleHandle");
				if(err < 0)
				{
					return err;
				}

				return err;						
			}

			@Override
			public int set_additional_parame() {
				// The video texture goes on unit 1 under GL_TEXTURE_EXTERNAL_OES, the target a
				// samplerExternalOES reads from.
				GLES20.glUniform1i(mSampleHandle, 1);

				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				int err = GlUtil.checkGlError("glActiveTexture");
				if (err < 0) {
					return err;
				}

				GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexutreId);
				err = GlUtil.checkGlError("glBindTexture");
				if(err < 0)
				{
					return err;
				}

				return err;						
			}

			@Override
			public int draw_end() {
				return 0;
			}

		});

		super.init(type, width, height);

		return ret;
	}

	@Override
	public int release()
	{
		if(null != m_player)
		{
			m_player.release();
			m_player = null;
		}

		super.release();
		return 0;
	}

	@Override
	public int render(int srcTextId)
	{
		// updateTexImage must run on the thread owning the GL context. The transform matrix is
		// read after it, because the matrix belongs to the frame just latched. When the player is
		// not ready, the last latched frame and matrix are drawn again.
		if(m_player.IsReady())
		{
			m_player.getSurfaceTexture().updateTexImage();
			m_player.getSurfaceTexture().getTransformMatrix(mTextureMat);
			super.getBaseRectShader().setTextureMat(mTextureMat);
		}
		else
		{
			LogDebug.i(TAG, "player not ready");
		}

		return super.render(srcTextId);
	}
}
