package com.bralefen.main.feed.stagged;

import android.content.Context;
import android.view.View;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.utils.ActivityJumpUtils;

/**
 * Written for the build: the first commit lacks it. A tapped feed of a staggered list opens: its
 * live room or video, with the list's tag and where it was opened from.
 */
public class StaggeredFeedViewListenerImpl implements StaggeredViewListener {
    protected final Context context;
    protected final String tag;
    protected final String from;

    public StaggeredFeedViewListenerImpl(Context context, String tag) {
        this(context, tag, tag);
    }

    public StaggeredFeedViewListenerImpl(Context context, String tag, String from) {
        this.context = context;
        this.tag = tag;
        this.from = from;
    }

    @Override
    public void onFeedClick(View view, BaseFocusFeed feed) {
        ActivityJumpUtils.jumpFocuse(feed, context, from, tag, -1, "");
    }

    /** A tapped activity card of the list opens its page. */
    public void onAdClick(View view, com.bralefen.bean.feed.ActivityInfo activityInfo, String title) {
        if (activityInfo != null && activityInfo.url != null && activityInfo.url.length() > 0) {
            com.bralefen.utils.JumpUtils.H5Inner.jumpTo(view.getContext(), activityInfo.url);
        }
    }
}
