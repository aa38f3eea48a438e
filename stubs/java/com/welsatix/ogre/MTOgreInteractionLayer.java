package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;

/**
 * Stand-in for the 3D engine's interaction layer: its native part is not in the build, so the layer only
 * registers with its render (the base layer's init) and draws nothing.
 */
public class MTOgreInteractionLayer extends MTOgreBaseLayer {
    public MTOgreInteractionLayer(MTOgreRender render) {
        super(render);
    }
}
