package com.bralefen.main.exploretag.video.fresh;

import android.os.Bundle;

import com.bralefen.main.exploretag.video.ExploreVideoFragment;

/**
 * Written for the build: the first commit lacks it. The newest tab of the explore video page
 * (ExploreVideoItemManager): the two-column video list of the rank "video_latest".
 */
public class NewVideoFragment extends ExploreVideoFragment {

    public static NewVideoFragment newInstance() {
        NewVideoFragment fragment = new NewVideoFragment();
        Bundle args = new Bundle();
        args.putString("rank_name", "video_latest");
        args.putBoolean("loadBanner", true);
        fragment.setArguments(args);
        return fragment;
    }
}
