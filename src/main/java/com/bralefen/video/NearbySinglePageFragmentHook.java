package com.bralefen.video;

/**
 * The nearby videos page's view of the player's paging: the last page of nearby videos that the
 * player loaded, so the page can go on from where the player left off.
 */
public final class NearbySinglePageFragmentHook {

    private static VideoListFeed lastPage;

    private NearbySinglePageFragmentHook() {
    }

    public static void onFeedLoaded(VideoListFeed page) {
        lastPage = page;
    }
}
