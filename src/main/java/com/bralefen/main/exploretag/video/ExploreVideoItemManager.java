/*
 * Holds the ordered list of explore video tabs, filled once when the class loads with hot, new,
 * discovery, then nearby.
 */
package com.bralefen.main.exploretag.video;

import java.util.ArrayList;
import java.util.List;

public class ExploreVideoItemManager {

    /**
     * Order here sets the title order and the meaning of the saved tab index; the same list object
     * is returned to every caller.
     */
    private static List<ExploreVideoFragItem> fragItems = new ArrayList<>();
    static {
        fragItems.add(ExploreVideoItemManager$HotVideoFragItem.getInstance());
        fragItems.add(ExploreVideoItemManager$NewVideoFragItem.getInstance());
        fragItems.add(ExploreVideoItemManager$DiscoveryVideoFragItem.getInstance());
        fragItems.add(ExploreVideoItemManager$NearbyVideoFragItem.getInstance());
    }

    public static List<ExploreVideoFragItem> getFragItems() {
        return fragItems;
    }
}
