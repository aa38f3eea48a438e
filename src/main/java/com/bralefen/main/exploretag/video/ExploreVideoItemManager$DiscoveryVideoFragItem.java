/*
 * Supplies the discovery tab of the explore video screen as one shared instance: a title string
 * fetched on each call, a fixed tag under which its page fragment is registered, and a factory for
 * a VideoDiscoveryFragment page.
 */
package com.bralefen.main.exploretag.video;

import com.bralefen.main.exploretag.video.discovery.VideoDiscoveryFragment;
import com.bralefen.utils.StringUtils;

class ExploreVideoItemManager$DiscoveryVideoFragItem implements ExploreVideoFragItem {
    static ExploreVideoItemManager$DiscoveryVideoFragItem instance = new ExploreVideoItemManager$DiscoveryVideoFragItem();
    /**
     * Child-fragment tag; it must differ from the other items' tags, because the host finds, hides
     * and removes pages by it.
     */
    private static final String tag = "DiscoveryVideoFragItem";

    private ExploreVideoItemManager$DiscoveryVideoFragItem() {
    }

    static ExploreVideoItemManager$DiscoveryVideoFragItem getInstance() {
        return instance;
    }

    @Override
    public String getTitle() {
        String title = StringUtils.getString(2131297037, new Object[0]);
        return title;
    }

    @Override
    public ExploreVideoBaseFrag createFragment() {
        return VideoDiscoveryFragment.newInstance();
    }

    @Override
    public String getTag() {
        return tag;
    }
}
