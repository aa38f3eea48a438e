package com.bralefen.dialog.user;

import com.lidroid.xutils.BaseBean;

/**
 * The mini card's profile answer (AreaController.e): the user's gift totals and whether the user
 * is an area controller of the room.
 */
public class MiniProfileBean extends BaseBean {

    public MiniGiftBean disRewardTotal;
    public boolean area_controller;

    public boolean isMiniUserAreaController() {
        return area_controller;
    }

    @Override
    public String toString() {
        return "MiniProfileBean{disRewardTotal=" + disRewardTotal + ", area_controller=" + area_controller + '}';
    }
}
