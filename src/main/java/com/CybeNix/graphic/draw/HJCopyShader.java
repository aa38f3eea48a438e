package com.CybeNix.graphic.draw;

import com.alberen.utils.CopyShaderEx;

/** The texture copy shader of this module's drawing: CopyShaderEx under this module's name. */
public class HJCopyShader extends CopyShaderEx {
    public HJCopyShader(int coordStyle) {
        super(coordStyle);
    }
}
