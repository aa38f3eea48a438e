// Stand-in for the video effect engine's effect description, which no registry serves: the kinds
// of effect the local video editor offers and the time span one is laid over. The engine that would draw them is not part of this build.
package com.qihoo.visualeffect;

public class VideoEffectBean implements java.io.Serializable {

    public EFFECT_TYPE effectType = EFFECT_TYPE.NORMAL;
    public long startTimeMs;
    public long endTimeMs;

    public enum EFFECT_TYPE {
        NORMAL, ZOOM_BLUR, AFTER_IMAGE, TRIPLE_SCALE, COLOR_FLASH, MOVE_PATTEN, PATTEN, MIRROR_LR,
        RGB_SHIFT, ROTZOOM, EDGE_GLOW, INVERSE
    }
}
