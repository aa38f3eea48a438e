package com.bralefen.main.exploretag.video.hot;

import android.os.Bundle;

import com.bralefen.main.exploretag.video.ExploreVideoFragment;

/**
 * Written for the build: the first commit lacks it. The hot tab of the explore video page
 * (ExploreVideoItemManager): the two-column video list of the rank "video".
 */
public class HotVideoFragment extends ExploreVideoFragment {

    public static HotVideoFragment newInstance() {
        HotVideoFragment fragment = new HotVideoFragment();
        Bundle args = new Bundle();
        args.putString("rank_name", "video");
        args.putBoolean("loadBanner", true);
        fragment.setArguments(args);
        return fragment;
    }
}
