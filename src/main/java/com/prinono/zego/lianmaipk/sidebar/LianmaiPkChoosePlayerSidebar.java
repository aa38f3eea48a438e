package com.prinono.zego.lianmaipk.sidebar;

import android.app.Activity;

import com.bralefen.live.landsidebar.BaseSidebar;

/**
 * The landscape container of the PK choose-player panel: the panel's view is set as its content
 * after it is built.
 */
public class LianmaiPkChoosePlayerSidebar extends BaseSidebar {

    public LianmaiPkChoosePlayerSidebar(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return -1;
    }
}
