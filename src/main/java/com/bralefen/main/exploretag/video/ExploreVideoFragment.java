/*
 * Shows a two-column staggered grid of videos for one rank name, loaded by ExploreVideoDataLoader.
 * onCreate reads the rank name, tab position and banner flag from the arguments. onViewCreated
 * builds the adapter, layout manager, click listener, item spacing and loader once and keeps them
 * for later view re-creation. A VideoSchedulerManager is called after each non-measuring layout
 * pass and on child attach and detach. Clicks on video feeds open the player with the loader's
 * offset and the adapter's feeds, so it can keep paging the same list.
 */
package com.bralefen.main.exploretag.video;

import android.graphics.Rect;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.bean.feed.ActivityInfo;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.explore.activity.ActivityView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.component.VideoSchedulerManager;
import com.bralefen.main.feed.stagged.StaggeredFeedViewListenerImpl;
import com.bralefen.main.feed.stagged.StaggeredViewListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.video.utils.VideoUtil;

public class ExploreVideoFragment extends ExploreVideoBaseFrag {

    protected StaggeredViewListener viewListener;

    protected View rootView;
    protected RecyclerView recyclerView;
    protected RecyclerListViewWrapper listWrapper;
    protected ExploreVideoRecyclerAdapter adapter;
    protected StaggeredGridLayoutManager layoutManager;
    protected RecyclerView.ItemDecoration itemDecoration;
    protected ExploreVideoDataLoader dataLoader;

    protected String rankName;
    protected int tagPosition;
    /**
     * Defaults to true, but when arguments exist it is overwritten, and Bundle.getBoolean returns
     * false for a missing key.
     */
    protected boolean loadBanner = true;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            tagPosition = args.getInt("tagPosition");
            rankName = args.getString("rank_name");
            loadBanner = args.getBoolean("loadBanner");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once; later calls return the kept view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.explore_video_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // recyclerView is null only before the first setup, so everything below runs once per
        // fragment instance.
        if (recyclerView == null) {
            listWrapper = (RecyclerListViewWrapper) view.findViewById(R.id.explore_video_list);
            listWrapper.setMode(3);
            adapter = new ExploreVideoRecyclerAdapter(listWrapper, getActivity(), rankName);

            final VideoSchedulerManager manager = new VideoSchedulerManager(adapter);
            // Two vertical columns; after each real layout pass (not a measuring pass), the
            // scheduler gets the recyclerView field, which is assigned once setup finishes.
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    super.onLayoutChildren(recycler, state);
                    if (!state.isMeasuring()) {
                        manager.schedule(recyclerView);
                    }
                }
            };
            viewListener = new StaggeredFeedViewListenerImpl(getActivity(), rankName) {
                @Override
                public void onFeedClick(View v, BaseFocusFeed baseFeed) {
                    // A position of -1 means the clicked view was not found in the list, so only
                    // found positions are sent to statistics.
                    int pos = listWrapper.getItemPosition(v);
                    if (pos != -1) {
                        EventAgentWrapper.onVideoTabClick(getActivity(), pos, rankName);
                    }

                    // Feeds whose real type is 4 open in the video player; all other feeds use the
                    // default click handling.
                    if (baseFeed.getRealType() == 4) {
                        String tabName = null;
                        // Rank "video" maps to "video_tab" and "video_latest" to "video_tab_new";
                        // any other rank passes a null tab name.
                        if ("video".equals(rankName)) {
                            tabName = "video_tab";
                        } else if ("video_latest".equals(rankName)) {
                            tabName = "video_tab_new";
                        }
                        VideoUtil.openVideo(getActivity(), baseFeed, rankName, dataLoader.getOffset(), adapter.getFeeds(), tabName);
                    } else {
                        super.onFeedClick(v, baseFeed);
                    }
                }

                @Override
                public void onAdClick(View v, ActivityInfo activityInfo, String title) {
                    EventAgentWrapper.onEvent(v.getContext(), "video_tab_ad", "aid", "url");
                    super.onAdClick(v, activityInfo, title);
                }
            };
            adapter.setViewListener(viewListener);

            int defaultMargin = getResources().getDimensionPixelOffset(2131100391);
            int marginLeft = getResources().getDimensionPixelOffset(2131100390);
            itemDecoration = new RecyclerListViewWrapper.StaggeredDecoration(marginLeft, defaultMargin, layoutManager.getSpanCount()) {
                @Override
                public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
                    // When the adapter has a tag header, ActivityView children get zero offsets;
                    // every other child gets the staggered spacing built from the two margins and
                    // the span count.
                    if (adapter.hasTagHeader() && child instanceof ActivityView) {
                        outRect.set(0, 0, 0, 0);
                    } else {
                        super.getItemOffsets(outRect, child, parent, state);
                    }
                }
            };
            dataLoader = new ExploreVideoDataLoader(rankName, loadBanner);
            listWrapper.setup(layoutManager, adapter, dataLoader, itemDecoration);

            recyclerView = listWrapper.getRecyclerView();
            // The manager also listens for child attach and detach, so scheduling follows views
            // entering and leaving the screen.
            recyclerView.addOnChildAttachStateChangeListener(manager);

            // Subclass hook that runs once, after the list, adapter and loader are fully set up.
            onViewReady();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Reports tab browsing through the adapter, only if onViewCreated created it.
            adapter.reportVideoTabBrowse();
        }
    }

    /**
     * 在fragment初始化时调用。子类可以添加一些Listener
     */
    protected void onViewReady() {

    }

    @Override
    public void onResume() {
        super.onResume();
        //第一次加载
        if (adapter.getDataCount() == 0) {
            listWrapper.refresh(false);
        }
    }

    @Override
    public void refresh() {
        refreshList(true);
    }

    @Override
    public void refreshList(boolean isPullDown) {
        if (listWrapper != null) {
            // Jumps to the first item before reloading so new results are shown from the top.
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            listWrapper.refresh(isPullDown);
        }
    }

    @Override
    public int getAdapterCount() {
        // Returns 0 before onViewCreated has built the adapter.
        return (adapter != null ? adapter.getItemCount() : 0);
    }

    @Override
    public void onTabSelected() {

    }

    @Override
    public void onTabUnselected() {
    }

    @Override
    public void setUserVisible(boolean visible) {
    }
}
