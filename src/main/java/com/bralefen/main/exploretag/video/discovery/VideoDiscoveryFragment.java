package com.bralefen.main.exploretag.video.discovery;

import android.os.Bundle;

import com.bralefen.main.exploretag.video.ExploreVideoFragment;

/**
 * Written for the build: the first commit lacks it. The discovery tab of the explore video page
 * (ExploreVideoItemManager): the two-column video list of the rank "video_discovery".
 */
public class VideoDiscoveryFragment extends ExploreVideoFragment {

    public static VideoDiscoveryFragment newInstance() {
        VideoDiscoveryFragment fragment = new VideoDiscoveryFragment();
        Bundle args = new Bundle();
        args.putString("rank_name", "video_discovery");
        args.putBoolean("loadBanner", true);
        fragment.setArguments(args);
        return fragment;
    }
}
