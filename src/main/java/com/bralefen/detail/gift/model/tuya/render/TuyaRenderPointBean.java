package com.bralefen.detail.gift.model.tuya.render;

import java.util.List;

/**
 * One gift of a doodle (tuya) gift: the gift's id, the folder of its effect (when the effect is
 * cached) and the points it is drawn at, as x, y pairs in one flat list.
 */
public class TuyaRenderPointBean {
    public String giftid;
    public String path;
    public List<Integer> pointArray;

    @Override
    public String toString() {
        return "TuyaRenderPointBean{giftid=" + giftid + ", path=" + path + ", pointArray=" + pointArray + '}';
    }
}
