package com.bribenor.Effect;

import com.bribenor.BaseGLRenderer;

/**
 * The lighting stage of a source pipeline, between the shaping and the live effect: it draws its
 * source into its target unchanged (the default render of BaseEffect); no lighting is opened on
 * it yet.
 */
public class AWLightingEffect extends BaseEffect implements EffectUtils.AWLightingInterface {
    public AWLightingEffect(BaseGLRenderer renderer) {
        super(null, renderer);
    }
}
