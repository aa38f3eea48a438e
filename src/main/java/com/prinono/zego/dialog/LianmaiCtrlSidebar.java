/*
 * Landscape sidebar for link-mic controls that supplies BaseSidebar with a width from a dimension
 * resource and a background color resource. It gives no layout resource and builds no views of its
 * own.
 */
package com.prinono.zego.dialog;

import android.app.Activity;

import com.bralefen.R;
import com.bralefen.live.landsidebar.BaseSidebar;

public class LianmaiCtrlSidebar extends BaseSidebar {

    public LianmaiCtrlSidebar(Activity activity) {
        super(activity);

    }

    @Override
    protected int getLayoutId() {
        // -1 stands for no layout resource id.
        return -1;
    }

    @Override
    protected int getWindowWidth() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.lianmai_sidebar_width);
    }

    @Override
    protected int getBgColor() {
        // Returns the color resource id, not a resolved color value, and takes it from a different
        // R class than the dimension.
        return com.bralefen.resources.R.color.lianmai_sidebar_bg;
    }

    @Override
    protected void initView() {

    }

}
