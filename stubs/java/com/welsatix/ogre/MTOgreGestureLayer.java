package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.utils.MTUtils;

/**
 * Stand-in for the 3D engine's gesture layer: its native part is not in the build, so the layer
 * registers with its render (the base layer's init), keeps the gesture resources it is given and
 * draws nothing.
 */
public class MTOgreGestureLayer extends MTOgreBaseLayer {
    private String m_ResInfo;

    public MTOgreGestureLayer(MTOgreRender render) {
        super(render);
    }

    /** 0 once the resource list is kept; -21 without a render or with an empty list, as the engine's layers answer. */
    public int addResInfo(String info) {
        if (m_OgreRender == null || !MTUtils.isValidString(info)) {
            return -21;
        }
        m_ResInfo = info;
        return 0;
    }
}
