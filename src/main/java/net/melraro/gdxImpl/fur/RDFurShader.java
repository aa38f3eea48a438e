/*
 * Extends the libGDX DefaultShader to feed the extra uniforms of a fur shader program. Three
 * texture uniforms are registered at construction together with setters that bind textures from
 * the combined attributes. init asks the linked program which of a fixed set of fur uniform names
 * it declares and caches their locations. render then uploads a value for each cached name, taking
 * some from RDFurFloatAttribute entries and renderable.userData and using constants for the rest,
 * before handing the draw to DefaultShader.
 */
package net.melraro.gdxImpl.fur;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RDFurShader extends DefaultShader
{
	private static final String TAG = "RDFurShader";
	private static final String u_FurStep = "u_FurStep";
	private static final String u_FurLength = "u_FurLength";
	private static final String u_ForceGlobal = "u_ForceGlobal";
	private static final String u_ForceLocal = "u_ForceLocal";
	private static final String u_FlowFactor = "u_FlowFactor";
	private static final String u_AmbientColor = "u_AmbientColor";
	private static final String u_LightDirection = "u_LightDirection";
	private static final String u_LightColor = "u_LightColor";
	private static final String u_BaseColorFactor = "u_BaseColorFactor";
	private static final String u_Specular = "u_Specular";
	private static final String u_FurShading = "u_FurShading";
	private static final String u_FurDensity = "u_FurDensity";
	private static final String u_FurThinness = "u_FurThinness";
	private static final String u_RimColor = "u_RimColor";
	private static final String u_RimPower = "u_RimPower";
	private static final String u_SpecMainShift = "u_SpecMainShift";
	private static final String u_SpecMainSmooth = "u_SpecMainSmooth";
	private static final String u_LightDirStrength = "u_LightDirStrength";
	
    /**
     * The attribute mask ties this uniform to the noise texture attribute, so BaseShader runs the
     * setter only when the combined attributes carry it; this is why the setters below cast the
     * result of get without a null check.
     */
    public final static BaseShader.Uniform furNoiseTextureUniform = new BaseShader.Uniform("u_NoiseTex", RDFurTextureAttribute.FurNoiseTexture);
    public final static BaseShader.Setter   furNoiseTextureSetter = new BaseShader.LocalSetter() {
        @Override
        public void set (BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
            // Binds the texture through the shared texture binder and uploads the unit it returns
            // as the sampler value.
            shader.set(inputID, shader.context.textureBinder.bind(((TextureAttribute)combinedAttributes.get(RDFurTextureAttribute.FurNoiseTexture)).textureDescription));
        }
    };
    public final static BaseShader.Uniform furFlowmapTextureUniform = new BaseShader.Uniform("u_FlowMap", RDFurTextureAttribute.FurFlowmapTexture);
    public final static BaseShader.Setter   furFlowmapTextureSetter = new BaseShader.LocalSetter() {
        @Override
        public void set (BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
            shader.set(inputID, shader.context.textureBinder.bind(((TextureAttribute)combinedAttributes.get(RDFurTextureAttribute.FurFlowmapTexture)).textureDescription));
        }
    };
    public final static BaseShader.Uniform furSpecTextureUniform = new BaseShader.Uniform("u_SpecTex", RDFurTextureAttribute.FurSpecTexture);
    public final static BaseShader.Setter   furSpecTextureSetter = new BaseShader.LocalSetter() {
        @Override
        public void set (BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
            shader.set(inputID, shader.context.textureBinder.bind(((TextureAttribute)combinedAttributes.get(RDFurTextureAttribute.FurSpecTexture)).textureDescription));
        }
    };
	
	/**
	 * Maps each fur uniform name the program actually declares to its location; filled by init and
	 * read on every render.
	 */
	private Map<String, Integer> m_uniformMap = new HashMap<String, Integer>();
	/**
	 * Candidate uniform names, appended in init; names the program lacks are left out of the map
	 * and skipped at render.
	 */
	private List<String> m_uniformList = new ArrayList<String>();
	
	/**
	 * Registration runs in field initializers, so it happens before BaseShader.init resolves
	 * registered uniforms.
	 */
	public final int u_NoiseTex = register(furNoiseTextureUniform, furNoiseTextureSetter);
	public final int u_SpecTex = register(furSpecTextureUniform, furSpecTextureSetter);
	public final int u_FlowMap = register(furFlowmapTextureUniform, furFlowmapTextureSetter);
	
	public RDFurShader(Renderable renderable, Config config, String prefix)
	{
		super(renderable, config, prefix);
	}
	
	@Override
	protected void bindMaterial(final Attributes attributes)
	{
		super.bindMaterial(attributes);
	}

	@Override
	public void init(final ShaderProgram program, final Renderable renderable)
	{
		// The base init must run first so the program and the standard uniforms are set up before
		// the fur locations are fetched.
		super.init(program, renderable);
		
		//Add uniform
		m_uniformList.add(u_FurStep);
		m_uniformList.add(u_FurLength);
		m_uniformList.add(u_ForceGlobal);
		m_uniformList.add(u_ForceLocal);
		m_uniformList.add(u_FlowFactor);
		m_uniformList.add(u_AmbientColor);
		m_uniformList.add(u_LightDirection);
		m_uniformList.add(u_LightColor);
		m_uniformList.add(u_BaseColorFactor);
		m_uniformList.add(u_Specular);
		m_uniformList.add(u_FurShading);
		m_uniformList.add(u_FurDensity);
		m_uniformList.add(u_FurThinness);
		m_uniformList.add(u_RimColor);
		m_uniformList.add(u_RimPower);
		m_uniformList.add(u_SpecMainShift);
		m_uniformList.add(u_SpecMainSmooth);
		m_uniformList.add(u_LightDirStrength);
		
		for(String name : m_uniformList)
		{
			if(program.hasUniform(name))
			{
				// hasUniform has already confirmed the name, so the non-pedantic lookup here
				// returns a real location.
				int loc = program.fetchUniformLocation(name, false);
				m_uniformMap.put(name, loc);
			}
		}
	}
	
	@Override
	public void render(final Renderable renderable, final Attributes combinedAttributes)
	{
		//设置shader变量
		float[] LightDirV = {0.0f, 0.0f, 0.0f};
		// One scratch array is reused for every vector uniform; each case rewrites all four
		// entries before uploading, so the order in which the HashMap yields entries cannot leak
		// values between cases.
		float[] LightColorV = {0.0f, 0.0f, 0.0f, 0.0f};
		for(Map.Entry<String, Integer> uniformIdx : m_uniformMap.entrySet())
		{
			String uniName = uniformIdx.getKey();
			int loc = uniformIdx.getValue();
			
			switch(uniName)
			{
			case u_FurStep:
				// userData must hold a Float here; it gives the current step of the fur pass for
				// this renderable.
				program.setUniformf(loc, (float)renderable.userData);
				break;
			case u_FurLength:
			{
				// When the attribute is absent nothing is uploaded, so the uniform keeps whatever
				// value the program last held.
				FloatAttribute attribute = combinedAttributes.get(FloatAttribute.class, RDFurFloatAttribute.furLength);
				if(null != attribute)
				{
					program.setUniformf(loc, attribute.value);
				}
			}
			break;
			// No value is ever uploaded for this uniform, even when the program declares it.
			case u_ForceGlobal:
				break;
			case u_ForceLocal:
			{
				// Local force is always uploaded as a zero vector of four components.
				LightColorV[0] = 0.0f;
				LightColorV[1] = 0.0f;
				LightColorV[2] = 0.0f;
				LightColorV[3] = 0.0f;
				program.setUniform4fv(loc, LightColorV, 0, LightColorV.length);
			}
			break;
			case u_FlowFactor:
			{
				FloatAttribute attribute = combinedAttributes.get(FloatAttribute.class, RDFurFloatAttribute.furFlowFactor);
				if(null != attribute)
				{
					program.setUniformf(loc, attribute.value);
				}
			}
			break;
			case u_AmbientColor:
			{
				// Ambient colour, light colour and base colour factor are all fixed at white with
				// full alpha, 1, 1, 1, 1.
				LightColorV[0] = 1.0f;
				LightColorV[1] = 1.0f;
				LightColorV[2] = 1.0f;
				LightColorV[3] = 1.0f;
				program.setUniform4fv(loc, LightColorV, 0, LightColorV.length);
			}
			break;
			case u_LightDirection:
			{
				// The light direction is fixed at (0, 0, 1), uploaded as three components.
				LightDirV[0] = 0.0f;
				LightDirV[1] = 0.0f;
				LightDirV[2] = 1.0f;
				program.setUniform3fv(loc, LightDirV, 0, LightDirV.length);
			}
			break;
			case u_LightDirStrength:
			{
				FloatAttribute attribute = combinedAttributes.get(FloatAttribute.class, RDFurFloatAttribute.furLightDirStrength);
				if(null != attribute)
				{
					program.setUniformf(loc, attribute.value);
				}
			}
			break;
			case u_LightColor:
			{
				LightColorV[0] = 1.0f;
				LightColorV[1] = 1.0f;
				LightColorV[2] = 1.0f;
				LightColorV[3] = 1.0f;
				program.setUniform4fv(loc, LightColorV, 0, LightColorV.length);
			}
			break;
			case u_BaseColorFactor:
			{
				LightColorV[0] = 1.0f;
				LightColorV[1] = 1.0f;
				LightColorV[2] = 1.0f;
				LightColorV[3] = 1.0f;
				program.setUniform4fv(loc, LightColorV, 0, LightColorV.length);
			}
			break;
			case u_Specular:
			{
				// Specular is fixed at half intensity, 0.5, 0.5, 0.5, with alpha 1.
				LightColorV[0] = 0.5f;
				LightColorV[1] = 0.5f;
				LightColorV[2] = 0.5f;
				LightColorV[3] = 1.0f;
				program.setUniform4fv(loc, LightColorV, 0, LightColorV.length);
			}
			break;
			case u_FurShading:
			{
				FloatAttribute attribute = combinedAttributes.get(FloatAttribute.class, RDFurFloatAttribute.furShading);
				if(null != attribute)
				{
					program.setUniformf(loc, attribute.value);
				}
			}
			break;
			case u_FurDensity:
			{
				FloatAttribute attribute = combinedAttributes.get(FloatAttribute.class, RDFurFloatAttribute.furDensity);
				if(null != attribute)
				{
					program.setUniformf(loc, attribute.value);
				}
			}
			break;
			case u_FurThinness:
			{
				FloatAttribute attribute = combinedAttributes.get(FloatAttribute.class, RDFurFloatAttribute.furThinness);
				if(null != attribute)
				{
					program.setUniformf(loc, attribute.value);
				}
			}
			break;
			case u_RimColor:
			{
				// Rim colour is fixed at 0.5, 0.5, 0, with alpha 1.
				LightColorV[0] = 0.5f;
				LightColorV[1] = 0.5f;
				LightColorV[2] = 0.0f;
				LightColorV[3] = 1.0f;
				program.setUniform4fv(loc, LightColorV, 0, LightColorV.length);
			}
			break;
			case u_RimPower:
			{
				FloatAttribute attribute = combinedAttributes.get(FloatAttribute.class, RDFurFloatAttribute.furRimPower);
				if(null != attribute)
				{
					program.setUniformf(loc, attribute.value);
				}
			}
			break;
			case u_SpecMainShift:
			{
				FloatAttribute attribute = combinedAttributes.get(FloatAttribute.class, RDFurFloatAttribute.furSpecMainShift);
				if(null != attribute)
				{
					program.setUniformf(loc, attribute.value);
				}
			}
			break;
			case u_SpecMainSmooth:
			{
				FloatAttribute attribute = combinedAttributes.get(FloatAttribute.class, RDFurFloatAttribute.furSpecMainSmooth);
				if(null != attribute)
				{
					program.setUniformf(loc, attribute.value);
				}
			}
			break;
			}
		}
		
		// Fur uniforms are set before the base render so they are already in place when
		// DefaultShader binds its own uniforms and issues the draw.
		super.render(renderable, combinedAttributes);
	}
}
