/*
 * Callback through which the choose-player view reports which of the two PK entries the user
 * tapped.
 */
package com.prinono.zego.lianmaipk.view;

import com.prinono.zego.bean.LinkPkGetPkInfoBean;

public interface LianmaiPkChoosePlayerView$ChoosePlayerCallback {

    void onPlayerChosen(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean);
}
