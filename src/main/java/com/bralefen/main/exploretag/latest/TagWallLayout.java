package com.bralefen.main.exploretag.latest;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bralefen.R;

import java.util.List;

/**
 * Written for the build: the first commit lacks it. The tag wall row of the explore video list: its
 * tags in a StaggeredLayout (layout explore_video_tag_wall).
 */
public class TagWallLayout extends LinearLayout {

    public StaggeredLayout staggeredLayout;

    public TagWallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        staggeredLayout = findViewById(R.id.staggered_layout);
    }

    public void setTags(List<String> tags) {
        staggeredLayout.setTags(tags);
    }
}
