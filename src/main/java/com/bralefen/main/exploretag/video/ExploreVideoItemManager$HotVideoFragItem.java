/*
 * Supplies the hot tab of the explore video screen as one shared instance: a title string fetched
 * on each call, a fixed tag for its page fragment, and a factory that returns a HotVideoFragment
 * page.
 */
package com.bralefen.main.exploretag.video;

import com.bralefen.main.exploretag.video.hot.HotVideoFragment;
import com.bralefen.utils.StringUtils;

class ExploreVideoItemManager$HotVideoFragItem implements ExploreVideoFragItem {
    static ExploreVideoItemManager$HotVideoFragItem instance = new ExploreVideoItemManager$HotVideoFragItem();
    /**
     * Used by the host as the child-fragment tag, so it must stay unique among the explore video
     * items.
     */
    private static final String tag = "HotVideoFragItem";

    private ExploreVideoItemManager$HotVideoFragItem() {
    }

    static ExploreVideoItemManager$HotVideoFragItem getInstance() {
        return instance;
    }

    @Override
    public String getTitle() {
        String title = StringUtils.getString(2131297041, new Object[0]);
        return title;
    }

    @Override
    public ExploreVideoBaseFrag createFragment() {
        HotVideoFragment fragment = HotVideoFragment.newInstance();
        return fragment;
    }

    @Override
    public String getTag() {
        return tag;
    }
}
