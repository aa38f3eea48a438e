package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;

/**
 * Stand-in for the 3D engine's skeletal-animation gift layer: its native part is not in the build, so the layer only
 * registers with its render (the base layer's init) and draws nothing.
 */
public class MTOgreGiftSkeletalAnimeLayer extends MTOgreBaseLayer {
    public MTOgreGiftSkeletalAnimeLayer(MTOgreRender render) {
        super(render);
    }
}
