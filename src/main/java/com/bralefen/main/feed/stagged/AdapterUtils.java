package com.bralefen.main.feed.stagged;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.stagged.component.FeedGridView;

/**
 * Written for the build: the first commit lacks it. The feed cells of the staggered lists, for the
 * view types their adapters leave to it.
 */
public class AdapterUtils {

    public static FeedViewHolder createViewHolder(int type, StaggeredViewListener listener, Context context,
                                                  ViewGroup parent, Object extra) {
        return new FeedViewHolder(new FeedGridView(context, listener));
    }

    public static FeedViewHolder createViewHolder(int type, StaggeredViewListener listener, Context context,
                                                  ViewGroup parent) {
        return createViewHolder(type, listener, context, parent, null);
    }

    public static void bindView(int type, View view, BaseFeed feed, FeedGridView.ShowConfig config) {
        if (view instanceof FeedGridView) {
            ((FeedGridView) view).bindFeed(feed, config);
        }
    }
}
