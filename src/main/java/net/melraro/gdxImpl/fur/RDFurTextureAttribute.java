package net.melraro.gdxImpl.fur;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

/** The fur material's texture attributes: its noise texture, flow map and specular texture. */
public class RDFurTextureAttribute extends TextureAttribute {
    public static final String FurNoiseTextureAlias = "furNoiseTexture";
    public static final long FurNoiseTexture = register(FurNoiseTextureAlias);
    public static final String FurFlowmapTextureAlias = "furFlowmapTexture";
    public static final long FurFlowmapTexture = register(FurFlowmapTextureAlias);
    public static final String FurSpecTextureAlias = "furSpecTexture";
    public static final long FurSpecTexture = register(FurSpecTextureAlias);

    static {
        Mask |= FurNoiseTexture | FurFlowmapTexture | FurSpecTexture;
    }

    public RDFurTextureAttribute(long type, Texture texture) {
        super(type, texture);
    }
}
