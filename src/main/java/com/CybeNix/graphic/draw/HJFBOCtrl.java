package com.CybeNix.graphic.draw;

import com.alberen.utils.FBOCtrl;

/** The framebuffer set of this module's drawing: FBOCtrl under this module's name. */
public class HJFBOCtrl extends FBOCtrl {
}
