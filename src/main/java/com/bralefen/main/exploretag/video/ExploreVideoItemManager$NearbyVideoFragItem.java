/*
 * Supplies the nearby tab of the explore video screen as one shared instance: a title fetched on
 * each call, a fixed fragment tag, and a factory for a NearbyVideoFragment page.
 */
package com.bralefen.main.exploretag.video;

import com.bralefen.main.exploretag.video.nearby.NearbyVideoFragment;
import com.bralefen.utils.StringUtils;

class ExploreVideoItemManager$NearbyVideoFragItem implements ExploreVideoFragItem {
    static ExploreVideoItemManager$NearbyVideoFragItem instance = new ExploreVideoItemManager$NearbyVideoFragItem();
    /**
     * Child-fragment tag; it must stay distinct from the other items' tags, since the host looks
     * pages up by it.
     */
    private static final String tag = "NearbyVideoFragItem";

    private ExploreVideoItemManager$NearbyVideoFragItem() {
    }

    static ExploreVideoItemManager$NearbyVideoFragItem getInstance() {
        return instance;
    }

    @Override
    public String getTitle() {
        String title = StringUtils.getString(2131298587, new Object[0]);
        return title;
    }

    @Override
    public ExploreVideoBaseFrag createFragment() {
        return NearbyVideoFragment.newInstance();
    }

    @Override
    public String getTag() {
        return tag;
    }

}
