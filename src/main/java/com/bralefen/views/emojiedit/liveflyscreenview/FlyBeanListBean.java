package com.bralefen.views.emojiedit.liveflyscreenview;

import java.util.ArrayList;

/** The answer of WALLET/FLY_SCREEN_LIST: the fly-screen kinds the user may send. */
public class FlyBeanListBean {
    public ArrayList<FlyBean> flyscreen_list;
}
