package com.bralefen.main.exploretag;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.main.schedule.LiveScheduleForRecyclerView;
import com.bralefen.network.NetWorkBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Written for the build: the first commit lacks it. The schedule helper of an explore list: the
 * feeds on screen are those its provider (the adapter) holds between the layout manager's first and
 * last visible positions; the page gives the network.
 */
public abstract class ScheduleHelperImpl implements LiveScheduleForRecyclerView.ScheduleHelper {

    /** The feed at an adapter position, or null for a row that is no feed. */
    public interface FeedProvider {
        BaseFeed getFeed(int index);
    }

    private final RecyclerView.LayoutManager layoutManager;
    private final FeedProvider feedProvider;

    public ScheduleHelperImpl(RecyclerView.LayoutManager layoutManager, FeedProvider feedProvider) {
        this.layoutManager = layoutManager;
        this.feedProvider = feedProvider;
    }

    @Override
    public abstract NetWorkBean getNetWorkBean();

    @Override
    public List<BaseFeed> getVisibleFeeds() {
        int first = -1;
        int last = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) layoutManager;
            int[] firsts = grid.findFirstVisibleItemPositions(null);
            int[] lasts = grid.findLastVisibleItemPositions(null);
            first = Integer.MAX_VALUE;
            for (int p : firsts) {
                if (p >= 0) {
                    first = Math.min(first, p);
                }
            }
            for (int p : lasts) {
                last = Math.max(last, p);
            }
        }
        List<BaseFeed> feeds = new ArrayList<>();
        for (int i = Math.max(first, 0); i <= last; i++) {
            BaseFeed feed = feedProvider.getFeed(i);
            if (feed != null) {
                feeds.add(feed);
            }
        }
        return feeds;
    }
}
