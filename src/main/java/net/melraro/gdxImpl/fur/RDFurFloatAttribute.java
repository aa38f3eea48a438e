package net.melraro.gdxImpl.fur;

import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;

/**
 * The fur material's float attributes (libGDX's FloatAttribute has none of them): fur length,
 * flow factor, light direction strength, shading, density, thinness, rim power and the main
 * specular's shift and smoothness.
 */
public class RDFurFloatAttribute extends FloatAttribute {
    public static final long furLength = register("furLength");
    public static final long furFlowFactor = register("furFlowFactor");
    public static final long furLightDirStrength = register("furLightDirStrength");
    public static final long furShading = register("furShading");
    public static final long furDensity = register("furDensity");
    public static final long furThinness = register("furThinness");
    public static final long furRimPower = register("furRimPower");
    public static final long furSpecMainShift = register("furSpecMainShift");
    public static final long furSpecMainSmooth = register("furSpecMainSmooth");

    public RDFurFloatAttribute(long type, float value) {
        super(type, value);
    }
}
