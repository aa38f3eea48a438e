package com.bralefen.main.exploretag.video;

import com.bralefen.base.BaseFragment;
import com.bralefen.main.TabFragListener;

/**
 * A page of the explore video tabs (ExploreVideoFragItem.createFragment): it reloads on request,
 * reports how many rows it shows and is told when its tab is selected, left or hidden.
 */
public abstract class ExploreVideoBaseFrag extends BaseFragment implements TabFragListener {

    public abstract void refresh();

    public abstract void refreshList(boolean isPullDown);

    public abstract int getAdapterCount();

    public abstract void onTabUnselected();

    public abstract void setUserVisible(boolean visible);
}
