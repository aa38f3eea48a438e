package com.dalvalor.info;

import java.io.Serializable;

/** A finger-drawn particle effect: its name and the asset path prefixes of its particle layers. */
public class ToffeeParticleEffectBean implements Serializable {

    public String name;
    public String[] paths;

    public ToffeeParticleEffectBean(String name, String[] paths) {
        this.name = name;
        this.paths = paths;
    }
}
