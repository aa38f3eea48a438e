package com.renroza;

import com.alberen.utils.FBOCtrl;

/**
 * The offscreen textures (each with its framebuffer) that an effect draws through: the render
 * engine's framebuffer list under the name the effect code uses.
 */
public class EffectTexList extends FBOCtrl {
}
