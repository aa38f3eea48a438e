/*
 * Blends a second 2D texture, the front layer, over the input texture in one FBO pass, using one
 * of six per-channel formulas chosen by an integer mode and weighted by an opacity factor. init
 * installs a ShaderCb on the base rect shader before calling super.init, so the program is built
 * from the callback's sources. init_additional_parame caches the uniform locations once the
 * program exists. set_additional_parame then binds the front texture and uploads opacity and mode
 * on each draw, so the setters take effect on the next draw after they are called.
 */
package com.alberen.shader;

import android.opengl.GLES20;

import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

public class PhotoShopBlendShader extends BaseRectShaderFBO
{
	private final static String TAG = "PhotoShopBlendShader";

	private static final String COPY_VERTEX_SHADER = 
		"" ;

	private static final String TEXTURE_OES =
			"#extension GL_OES_EGL_image_external : require\n"
			+ "uniform samplerExternalOES sFrontTexture;\n";

	/**
	 * Prepended to the fragment source to declare sFrontTexture as a sampler2D, which matches the
	 * GL_TEXTURE_2D bind in set_additional_parame.
	 */
	private static final String TEXTURE_2D =
			"uniform sampler2D sFrontTexture;\n" ;

	/**
	 * Front colour is divided by its alpha before blending, and the effect is mixed into the base
	 * by front alpha times opaque. For example, opaque 0.5 and front alpha 0.8 give 0.6*base +
	 * 0.4*effect. A front pixel that is pure black instead scales the base by (1 - alpha). A
	 * zero-alpha front pixel leaves the base as is. Output alpha is always the base alpha. A mode
	 * outside 0 to 5 makes effect() return black.
	 */
	private static final String COPY_FRAGMENT_SHADER_2D =
			"precision mediump float;\n"
			+ "varying vec2 vTextureCoord;\n"
			+ "uniform sampler2D sTexture;\n" 
			+ "uniform float opaque;\n"
			+ "uniform int mode;\n"
			+ "float hardlight(float blend, float base)\n"
			+ "{\n" 
			+ "   float val = 0.0; \n"
			+ "\tif (blend > 0.5){val = (1.0-base) * (1.0 - (blend - 0.5) * 2.0); val = min(1.0-val, 1.0);}\n"
			+ "\telse{val = base * blend * 2.0; val = min(val, 1.0);}\n"
			+ "\treturn val; \n"
			+ "}\n" 
			+ "float softlight(float blend, float base)\n"
			+ "{\n" 
			+ "   float val = 0.0; \n"
			+ "\tfloat multiply = base * blend; \n"
			+ "\tfloat screen   = 1.0 - (1.0 - base) * (1.0 - blend); \n"
			+ "\tval = (1.0 - base) * multiply + base * screen; \n"
			+ "\treturn val; \n"
			+ "}\n"
			+ "float screen(float blend, float base)\n"
			+ "{\n" 
			+ "\treturn 1.0 - (1.0 - blend) * (1.0 - base); \n"
			+ "}\n"
			+ "float multiple(float blend, float base)\n"
			+ "{\n" 
			+ "\treturn blend * base; \n"
			+ "}\n"
			+ "float overlay(float blend, float base)\n"
			+ "{\n" 
			+ "   float val = 0.0; \n"
			+ "\tif (base < 0.5){val = base * blend * 2.0;}\n"
			+ "\telse{val = 1.0 - 2.0 * (1.0 - blend) * (1.0 - base);}\n"
			+ "\treturn val; \n"
			+ "}\n"
			+ "vec3 effect(vec3 blend, vec3 base, int mode)\n"
			+ "{\n" 
			+ "\tvec3 val = vec3(0.0); \n"
			+ "\tif (mode == 0){ \n"
			+ "val = blend; \n"
			+ "\t} else if (mode == 1){ \n"
			+ "val = vec3(hardlight(blend.r, base.r),hardlight(blend.g, base.g),hardlight(blend.b, base.b)); \n"
			+ "\t} else if (mode == 2){ \n"
			+ "val = vec3(softlight(blend.r, base.r),softlight(blend.g, base.g),softlight(blend.b, base.b)); \n"
			+ "\t} else if (mode == 3){ \n"
			+ "val = vec3(screen(blend.r, base.r),screen(blend.g, base.g),screen(blend.b, base.b)); \n"
			+ "\t} else if (mode == 4){ \n"
			+ "val = vec3(multiple(blend.r, base.r),multiple(blend.g, base.g),multiple(blend.b, base.b)); \n"
			+ "\t} else if (mode == 5){ \n"
			+ "val = vec3(overlay(blend.r, base.r),overlay(blend.g, base.g),overlay(blend.b, base.b)); \n"
			+ "\t}  \n"
			+ "\treturn val; \n"
			+ "}\n"
			+ "void main() {\n"
			+ "  vec4 baseColor = texture2D(sTexture, vTextureCoord); \n"
			+ "  vec4 blendColor = texture2D(sFrontTexture, vTextureCoord);\n"
			+ "  gl_FragColor.rgb = baseColor.rgb; \n"
			+ "  float alpha = blendColor.a * opaque; \n"
			+ "  if (blendColor.r==0.0 && blendColor.g==0.0 && blendColor.b == 0.0) \n"
			+ "  {gl_FragColor.rgb = baseColor.rgb * vec3(1.0 - alpha);}\n"
			+ "  else if (blendColor.a > 0.0) {\n"
			+ "  \t\tvec3 blend = blendColor.rgb / blendColor.a; \n"
			+ "  \t\tvec3 base = baseColor.rgb; \n"
			+ "  \t\tvec3 val = effect(blend, base, mode); \n"
			+ "  \t\tgl_FragColor.rgb = mix(base, val, alpha);\n"
			+ "  } \n"
			+ "  gl_FragColor.a = baseColor.a;\n"
			+ "}\n";

	/**
	 * Values for the mode uniform, one per branch of effect() in the fragment shader.
	 */
	public static final int EFFECT_BLEND_DIRECT = 0;
	public static final int EFFECT_BLEND_HARD_LIGHT = 1;
	public static final int EFFECT_BLEND_SOFT_LIGHT = 2;
	public static final int EFFECT_BLEND_SCREEN = 3;
	public static final int EFFECT_BLEND_MULTIPLE = 4;
	public static final int EFFECT_BLEND_OVERLAY = 5;
	
	/**
	 * Starts at 2, which is EFFECT_BLEND_SOFT_LIGHT.
	 */
	private int m_effectMode = 2;

	private int mSampleHandle = 0;
	/**
	 * GL name of the front-layer texture, bound on unit 1 at each draw; stays -1 until
	 * setTextureName is called.
	 */
	private int mTextureId = -1;

	private int mOpaqueHandle = 0;
	/**
	 * Multiplies the front texture's alpha in the shader; 1.0 means full strength and 0.0 leaves
	 * the base unchanged.
	 */
	private float m_opaqueRatio = 1.0f;

	private int mEffectModeHandle = 0;

	public void setEffectMode(int mode)
	{
		m_effectMode = mode;
	}

	public void setOpaque(float ratio)
	{
		m_opaqueRatio = ratio;
	}

	public void setTextureName(int name)
	{
		mTextureId = name;
	}

	@Override
	public int init(final int type, final int width, final int height)
	{
		super.getBaseRectShader().setShaderListener(new ShaderCb() {

			@Override
			public String getFragmentShader(int width) {
				return TEXTURE_2D + COPY_FRAGMENT_SHADER_2D;
			}

			@Override
			public String getVertexShader() {
				return COPY_VERTEX_SHADER;
			}

			@Override
			public int init_additional_parame(int program) {
				// A uniform the GLSL compiler removed yields location -1, which is not a GL error;
				// the >= 0 checks later skip uploading to such locations.
				mSampleHandle = GLES20.glGetUniformLocation(program, "sFrontTexture");
				int err = GlUtil.checkGlError("glGetUniformLocation mSampleHandle");
				if(err < 0)
				{
					return err;
				}

				mOpaqueHandle = GLES20.glGetUniformLocation(program, "opaque");
				err = GlUtil.checkGlError("glGetUniformLocation mOpaqueHandle");
				if(err < 0)
				{
					return err;
				}

				mEffectModeHandle = GLES20.glGetUniformLocation(program, "mode");
				err = GlUtil.checkGlError("glGetUniformLocation mEffectMode");
				if(err < 0)
				{
					return err;
				}

				return err;						
			}

			@Override
			public int set_additional_parame() {
				// Points sFrontTexture at unit 1, then activates and binds that unit, so the front
				// texture uses a different unit from sTexture.
				GLES20.glUniform1i(mSampleHandle, 1);

				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				int err = GlUtil.checkGlError("glActiveTexture");
				if (err < 0) {
					return err;
				}

				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
				err = GlUtil.checkGlError("glBindTexture");
				if(err < 0)
				{
					return err;
				}

				if (mOpaqueHandle >= 0)
				{
					GLES20.glUniform1f(mOpaqueHandle, m_opaqueRatio);
				}

				if (mEffectModeHandle >= 0)
				{
					GLES20.glUniform1i(mEffectModeHandle, m_effectMode);
				}

				return err;						
			}

			@Override
			public int draw_end() {
				return 0;
			}

		});

		// Must run after setShaderListener, because the program is compiled from the listener's
		// sources during base initialisation.
		int ret = super.init(type, width, height);
		return ret;
	}

}
