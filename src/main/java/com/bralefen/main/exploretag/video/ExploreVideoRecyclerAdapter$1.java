/*
 * Tag-wall callbacks for the video adapter: tapping a tag records a video_topic_click event
 * carrying that tag, then opens the video feed screen for it. Tag views are inflated from the
 * adapter's current staggeredLayout, which must already be set.
 */
package com.bralefen.main.exploretag.video;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.main.exploretag.latest.StaggeredLayout;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.ActivityJumpUtils;

class ExploreVideoRecyclerAdapter$1 implements StaggeredLayout.OnItemClickListener {
    final ExploreVideoRecyclerAdapter adapter;

    ExploreVideoRecyclerAdapter$1(ExploreVideoRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(View v, String item, int position) {
        EventAgentWrapper.onEvent(v.getContext(), "video_topic_click", "tag", item);
        ActivityJumpUtils.jumpVideoFeedActivity(v.getContext(), item);
    }

    @Override
    public TextView createTagView(int pos) {
        // Passing the parent with attachToRoot false gives the view the parent's layout params
        // without adding it.
        return (TextView) LayoutInflater.from(this.adapter.staggeredLayout.getContext()).inflate(R.layout.explore_video_tag_item, this.adapter.staggeredLayout, false);
    }
}
