/*
 * Feeds a staggered grid of explore video content: an optional activity card row, an optional tag
 * wall, then video feeds, all in one mixed items list whose element class picks the view type. A
 * refresh rebuilds that list from VideoDataWithTag, and loading more appends feeds. Header rows
 * span every column. The adapter also tracks the furthest bound position, reports it as a browse
 * event on each refresh, and maps positions to VideoFeed for the video scheduler.
 */
package com.bralefen.main.exploretag.video;

import android.content.Context;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.CardBean;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.main.explore.activity.ActivityView;
import com.bralefen.main.exploretag.latest.StaggeredLayout;
import com.bralefen.main.exploretag.latest.TagWallLayout;
import com.bralefen.main.exploretag.video.feed.VideoFeedData;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedAdapter;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.component.VideoSchedulerManager;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.main.feed.stagged.StaggeredViewListener;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class ExploreVideoRecyclerAdapter extends RecyclerListViewWrapper.RefreshAdapter implements VideoSchedulerManager.VideoScheduler {
    /**
     * Header view types; they must differ from every value FeedAdapter.getViewType returns, or
     * headers would be bound as feeds.
     */
    public static final int TYPE_ACTIVITY = Integer.MAX_VALUE - 2;
    public static final int TYPE_TAG_WALL = Integer.MAX_VALUE - 1;

    /**
     * Holds only feed beans, while items also holds the headers in front, so an item position runs
     * ahead of its feed position by the number of headers.
     */
    private List<BaseFeed> feeds = new ArrayList<>();
    private CardBean card;
    private List<String> tags;
    /**
     * Raw list mixing CardBean, a List of tag strings and BaseFeed entries; getContentItemViewType
     * dispatches on each element's class.
     */
    private List items = new ArrayList();
    private StaggeredViewListener viewListener;
    /**
     * Highest position bound since the last report; -1 means nothing has been bound yet.
     */
    private int maxBrowsePosition = -1;
    private final String tabName;

    @Override
    protected void refreshData(Object data) {
        // Refresh data must be a VideoDataWithTag and load-more data a VideoFeedData, or the cast
        // throws.
        setTagData((VideoDataWithTag) data);
    }

    @Override
    protected void loadMoreData(Object data) {
        updateFeeds((VideoFeedData) data);
    }

    public ExploreVideoRecyclerAdapter(AdapterLoadingView.Listener listener, Context context, String tabName) {
        super(listener, context);
        this.tabName = tabName;
    }

    @Override
    public int getContentItemCount() {
        return items.size();
    }

    @Override
    public int getContentItemViewType(int position) {
        Object object = items.get(position);
        if (object instanceof CardBean) {
            return TYPE_ACTIVITY;
        } else if (object instanceof List) {
            return TYPE_TAG_WALL;
        } else if (object instanceof BaseFeed) {
            BaseFeed feed = (BaseFeed) object;
            return FeedAdapter.getViewType(feed);
        } else {
            // Other objects get a fixed type that falls through to AdapterUtils in
            // onCreateContentViewHolder.
            return 7;
        }
    }
    
    @Override
    protected FeedViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        switch (viewType) {
            case TYPE_ACTIVITY:
                itemView = new ActivityView(context);
                break;
            case TYPE_TAG_WALL:
                // Inflated with a null parent, so its layout params are set when it is bound.
                TagWallLayout tagWallLayout = (TagWallLayout) LayoutInflater.from(context).inflate(R.layout.explore_video_tag_wall, null);
                itemView = tagWallLayout;
                // Keeps the latest tag wall's inner layout so the click listener can inflate tag
                // views with its context.
                staggeredLayout = ((TagWallLayout) itemView).staggeredLayout;
                ((TagWallLayout) itemView).staggeredLayout.setOnItemClickListener(itemClickListener);
                break;
            default:
                return AdapterUtils.createViewHolder(viewType, viewListener, context, parent);
        }
        return new FeedViewHolder(itemView);
    }

    protected void setTagData(VideoDataWithTag tag) {
        // Reports browse depth for the old data before replacing it, even when tag is null.
        reportVideoTabBrowse();
        if (tag == null) {
            return;
        }
        // When the refresh carries no feed list, the previous feeds are kept and shown again below
        // the new headers.
        if (tag.feedData != null && tag.feedData.feeds != null && tag.feedData.feeds.data != null) {
            this.feeds = tag.feedData.feeds.data;
        }
        this.tags = tag.tags;
        this.card = tag.card;
        items.clear();
        // Headers are added only when non-empty; e.g. a card with no entries and 3 tags gives
        // items [tags, feeds...], with the tag wall at position 0.
        if (null != card && null != card.cards && card.cards.size() > 0) {
            items.add(card);
        }
        if (null != tags && tags.size() > 0) {
            items.add(tags);
        }
        items.addAll(feeds);
        notifyDataSetChanged();
    }

    protected void updateFeeds(VideoFeedData feeds) {
        if (feeds == null || feeds.feeds == null || feeds.feeds.data == null) {
            return;
        }
        // Taken before appending, so the inserted range starts right after the current last item.
        int count = getContentItemCount();
        if (this.feeds != null) {
            List<BaseFeed> data = feeds.feeds.data;
            // The appended count is read after this call, so the notified range matches data as
            // this helper leaves it.
            FeedBeanHelper.removeDuplicates(this.feeds, data);
            this.feeds.addAll(data);
            // Both lists get the same beans, so feeds and items stay in step.
            items.addAll(data);
            notifyItemRangeInserted(count, data.size());
        } else {
            // With no earlier feed list, load-more acts as a reset: headers are dropped and only
            // these feeds are shown.
            this.feeds = feeds.feeds.data;
            this.items.clear();
            this.items.addAll(this.feeds);
            notifyDataSetChanged();
        }
    }

    @Override
    protected void onBindContentViewHolder(FeedViewHolder viewHolder, int position) {
        View view = viewHolder.itemView;
        int type = getContentItemViewType(position);
        // Records the deepest bound position for the browse report; header rows count toward it.
        if (position > maxBrowsePosition) {
            maxBrowsePosition = position;
        }
        switch (type) {
            case TYPE_ACTIVITY:
                ActivityView activityView = (ActivityView) view;
                // card.cards is non-empty here, since setTagData adds the card to items only then.
                activityView.setData(card.cards);
                applyFullSpan(activityView);
                break;
            case TYPE_TAG_WALL:
                TagWallLayout tagWallLayout = (TagWallLayout) view;
                tagWallLayout.setTags(tags);
                // Params are patched in place on every bind: wrap-content height and full span,
                // created first if the view has none.
                StaggeredGridLayoutManager.LayoutParams tagParams = (StaggeredGridLayoutManager.LayoutParams) tagWallLayout.getLayoutParams();
                if (tagParams == null) {
                    tagParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tagWallLayout.setLayoutParams(tagParams);
                }
                tagParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tagParams.setFullSpan(true);
                break;
            default:
                // Remaining types are feeds, so the cast in getFeed holds.
                BaseFeed feed = getFeed(position);
                AdapterUtils.bindView(type, view, feed, FeedGridView.ShowConfig.VIDEO);
                break;
        }
    }

    private void applyFullSpan(View view) {
        // Creates full-width, wrap-height params when the view has none yet, then sets full span
        // so the row crosses every column.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
        }
        lp.setFullSpan(true);
    }

    public BaseFeed getFeed(int position) {
        // Takes an items position, so passing a header position throws on the cast.
        return (BaseFeed) items.get(position);
    }

    public List<BaseFeed> getFeeds() {
        // Returns the adapter's own list, which load-more appends to.
        return feeds;
    }

    public void setViewListener(StaggeredViewListener viewListener) {
        this.viewListener = viewListener;
    }

    private final String userId = UserUtils.getUserId();

    public boolean hasTagHeader() {
        // True only when both headers are present: a card with entries and a non-empty tag list.
        return card != null && card.cards != null && card.cards.size() > 0 && tags != null && tags.size() > 0;
    }


    private StaggeredLayout.OnItemClickListener itemClickListener = new ExploreVideoRecyclerAdapter$1(this);

    public StaggeredLayout staggeredLayout;

    public void reportVideoTabBrowse() {
        // Neither -1 nor 0 is reported; e.g. after binding positions 0 to 12 it reports 12, then
        // resets to -1.
        if (maxBrowsePosition > 0) {
            EventAgentWrapper.onVideoTabBrowse(context, tabName, maxBrowsePosition);
        }
        maxBrowsePosition = -1;
    }

    @Override
    public VideoFeed getVideoFeed(int position) {
        // Returns null out of range and for header rows or non-video feeds, so the scheduler can
        // skip them.
        if (position >= 0 && position < items.size()) {
            Object object = items.get(position);
            return object instanceof VideoFeed ? (VideoFeed) object : null;
        }
        return null;
    }
}
