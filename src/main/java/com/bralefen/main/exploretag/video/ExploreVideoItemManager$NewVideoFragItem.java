/*
 * Supplies the new-videos tab as one shared instance: a title fetched on each call, a fixed
 * fragment tag, and a factory for a NewVideoFragment page; unlike the other items, the class and
 * getInstance are public.
 */
package com.bralefen.main.exploretag.video;

import com.bralefen.main.exploretag.video.fresh.NewVideoFragment;
import com.bralefen.utils.StringUtils;

public class ExploreVideoItemManager$NewVideoFragItem implements ExploreVideoFragItem {
    static ExploreVideoItemManager$NewVideoFragItem instance = new ExploreVideoItemManager$NewVideoFragItem();
    /**
     * Child-fragment tag that must not clash with the other tabs' tags.
     */
    private static final String tag = "NewVideoFragItem";

    private ExploreVideoItemManager$NewVideoFragItem() {
    }

    public static ExploreVideoItemManager$NewVideoFragItem getInstance() {
        return instance;
    }

    @Override
    public String getTitle() {
        String title = StringUtils.getString(2131297040, new Object[0]);
        return title;
    }

    @Override
    public ExploreVideoBaseFrag createFragment() {
        return NewVideoFragment.newInstance();
    }

    @Override
    public String getTag() {
        return tag;
    }

}
