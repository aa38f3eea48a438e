package com.bralefen.main.exploretag.video.nearby;

import android.os.Bundle;

import com.bralefen.main.exploretag.video.ExploreVideoFragment;

/**
 * Written for the build: the first commit lacks it. The nearby tab of the explore video page
 * (ExploreVideoItemManager): the two-column video list of the rank "video_nearby".
 */
public class NearbyVideoFragment extends ExploreVideoFragment {

    public static NearbyVideoFragment newInstance() {
        NearbyVideoFragment fragment = new NearbyVideoFragment();
        Bundle args = new Bundle();
        args.putString("rank_name", "video_nearby");
        args.putBoolean("loadBanner", true);
        fragment.setArguments(args);
        return fragment;
    }
}
