/*
 * Feeds a staggered grid of nearby feeds and reports how long each row stays on screen.
 * refreshData replaces the contents with a loader result, and appendData adds a further page after
 * removing duplicates. Both register the page's feeds with WatchesPagerManager under pageKey. Rows
 * mark a show time on attach and report the elapsed time to DisplayStatisticRouter on detach.
 * reportDisplayStatistics does the same for every row still visible and then asks the router to
 * report; onPauseStatistics and startStatistics switch the router's tag for this page.
 */
package com.bralefen.main.exploretag.nearby;

import android.content.Context;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedAdapter;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.main.feed.stagged.StaggeredViewListener;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.main.statistic2.DisplayStatisticRouter;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

public class ExploreNearByAdapter
        extends RecyclerListViewWrapper.RefreshAdapter<ExploreNearbyDataLoader.FocusWithPengpeng, FocusData> {
    /**
     * The same key tags feeds in WatchesPagerManager and statistics in DisplayStatisticRouter,
     * tying both to this page.
     */
    final String pageKey;
    private static final String TAG = "ExploreNearByAdapter";
    private final StaggeredViewListener viewListener;
    /**
     * After a refresh this is the loader's own feeds list, not a copy, so later appendData calls
     * add into that same object.
     */
    private List<BaseFeed> feeds = new ArrayList<>();

    private final int stringViewType = Integer.MAX_VALUE - 2;
    private final boolean statEnabled;
    /**
     * A raw list so that it can hold Strings as well as BaseFeed entries. getDataCount and
     * getDataViewType read it, not feeds.
     */
    private List items = new ArrayList<>();

    public ExploreNearByAdapter(AdapterLoadingView.Listener loadingViewListener, Context mContext,
                                CityIconHorizonView.Listener thisActivity,
                                StaggeredViewListener viewListener,
                                String pageKey,
                                boolean statEnabled) {
        super(loadingViewListener,mContext);
        this.viewListener = viewListener;
        this.pageKey = pageKey;
        this.statEnabled = statEnabled;
    }

    public List<BaseFeed> getFeeds() {
        return feeds;
    }

    @Override
    protected void appendData(FocusData data) {
        if (data != null && data.feeds != null) {
            // Read before anything is added, so the inserted range starts right after the
            // adapter's current last position.
            int start = getItemCount();
            // The notified count and the three addAll calls all read data.feeds after this call,
            // so feeds, items, the pager manager and the notification all see the same list.
            FeedBeanHelper.removeDuplicates(this.feeds, data.feeds);
            this.feeds.addAll(data.feeds);
            items.addAll(data.feeds);
            WatchesPagerManager.getInstance().appendFeeds(pageKey, data.feeds);
            notifyItemRangeInserted(start, data.feeds.size());
        }
    }

    @Override
    public int getDataCount() {
        return items.size();
    }


    @Override
    public int getDataViewType(int position) {
        // Strings are checked first, because only BaseFeed entries can go through
        // FeedAdapter.getViewType.
        if(items.get(position) instanceof String){
            return stringViewType;
        }
        return FeedAdapter.getViewType((BaseFeed) items.get(position));
    }


    @Override
    protected FeedViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return AdapterUtils.createViewHolder(viewType,viewListener, mContext,parent) ;
    }

    @Override
    protected void onBindDataViewHolder(FeedViewHolder holder, int position) {
        // Passes getItemViewType(position) so the bind uses the same type the holder was created
        // for. Each position must hold a BaseFeed in items.
        AdapterUtils.bindView(getItemViewType(position),holder.itemView, (BaseFeed) items.get(position),
                FeedGridView.ShowConfig.NEARBY);
    }

    /**
     * Set when the adapter is built. Only the pause and start methods check it for null; the
     * attach, detach and report paths call it directly.
     */
    DisplayStatisticRouter statisticRouter = DisplayStatisticRouter.getInstance();

    public void onPauseStatistics() {
        if (statisticRouter != null) {
            statisticRouter.setTagEnabled(pageKey, false);
        }
    }

    public void startStatistics() {
        if (statisticRouter != null) {
            statisticRouter.setTagEnabled(pageKey, true);
        }
    }

    @Override
    public void onViewAttachedToWindow(final FeedViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Stores the start time that onViewDetachedFromWindow and reportDisplayStatistics read
        // back to measure how long the row was shown.
        holder.markShowTime();
        LivingLog.e(TAG, "onViewAttachedToWindow");
        // Posted instead of called at once, so the router gets the view once the current attach
        // pass has returned on the UI thread.
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                statisticRouter.onViewAttached(pageKey, holder.itemView);
            }
        });
    }

    @Override
    public void onViewDetachedFromWindow(FeedViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // The time the row was shown is the span from the holder's marked show time to now.
        long now = System.currentTimeMillis();
        long showTime = holder.getShowTime();
        statisticRouter.onViewDetached(showTime, now, pageKey, holder.itemView);
        LivingLog.e(TAG, "onViewDetachedFromWindow");
    }

    /**
     * 上报当前可见条目的曝光统计
     */
    public void reportDisplayStatistics(boolean isIdle, RecyclerView recyclerView) {
        if (recyclerView != null) {
            // Only attached children are walked. Each is reported as if detached now, so time
            // shown so far counts before the final report. The report itself runs even when
            // recyclerView is null.
            final int childCount = recyclerView.getChildCount();
            for(int i = 0; i < childCount; i++) {
                View itemView = recyclerView.getChildAt(i);
                 RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(itemView);
                if (childViewHolder != null && childViewHolder instanceof FeedViewHolder) {
                    FeedViewHolder feedViewHolder = (FeedViewHolder) childViewHolder;
                    long now = System.currentTimeMillis();
                    long showTime = feedViewHolder.getShowTime();
                    statisticRouter.onViewDetached(showTime, now, this.pageKey, feedViewHolder.itemView);
                }
            }
        }
        statisticRouter.report(this.pageKey, isIdle);
    }

    @Override
    protected void refreshData(ExploreNearbyDataLoader.FocusWithPengpeng nearbyData) {
        if (nearbyData == null) {
            return;
        }
        // Cleared before focusData is checked. When focusData or its feeds are null, items stays
        // empty; the list is told of the change either way.
        items.clear() ;
       FocusData focusData = nearbyData.data;
        if (focusData != null && focusData.feeds != null) {
            // The loader's list is taken by reference. A null focusData keeps the previous feeds
            // object, even though items has been cleared.
            feeds = focusData.feeds ;
            items.addAll(feeds);
            // A refresh uses putFeeds, while paging in appendData uses appendFeeds.
            WatchesPagerManager.getInstance().putFeeds(pageKey, feeds);
        }
        notifyDataSetChanged() ;
    }

    private void setFullSpan(View view) {
        // Existing layout params must be StaggeredGridLayoutManager.LayoutParams, or this cast
        // throws. When none are set, MATCH_PARENT by WRAP_CONTENT params are created and attached
        // before the full span is set.
        StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();

        if (layoutParams == null) {
            layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            view.setLayoutParams(layoutParams);
        }

        layoutParams.setFullSpan(true);
    }

    /**
     * Horizontal city icon rows get no offsets and lie flush; every other view gets the spacing of
     * the base staggered decoration.
     */
    public class ItemDecoration extends RecyclerListViewWrapper.StaggeredDecoration {

        public ItemDecoration(int itemSpace, int topSpace, int bottomSpace) {
            super(itemSpace, topSpace, bottomSpace);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (view instanceof CityIconHorizonView) {
                outRect.set(0, 0, 0, 0);
            } else {
                super.getItemOffsets(outRect, view, parent, state);
            }
        }

    }
}
