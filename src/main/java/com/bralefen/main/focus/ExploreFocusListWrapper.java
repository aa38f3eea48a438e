/*
 * Extends the shared recycler list wrapper for the follow feed and adds a FeedEmptyView on top of
 * the base empty, content, loading and error states. setup registers the wrapper as its own
 * refresh callback, so onHeadRefreshCallback sees each first page and caches its follow count, its
 * single recommend-follow feed and its recommend and followings counts. showEmptyView then hands
 * those cached values to the empty view, and the other state overrides reset and hide it.
 * emptyView is package-visible and is not assigned in this class, so the owner must set it before
 * the empty view can appear.
 */
package com.bralefen.main.focus;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.RecommendFollowFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.location.Location;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.empty.FeedEmptyView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.voice.VoicePlayViewCloseEvent;

/**
 * 关注页列表
 */
public class ExploreFocusListWrapper extends RecyclerListViewWrapper<ExploreFocusDataLoader.ExploreFocusDataWrapper, FocusData> implements RecyclerListViewWrapper.OnRefreshCallBack<ExploreFocusDataLoader.ExploreFocusDataWrapper, FocusData> {
    /**
     * Read only by showEmptyView, which binds the empty view only while this is 0.
     */
    private int offset;
    /**
     * Copied from the recommend data of a refresh page and passed to bindEmptyState together with
     * followings.
     */
    private int recommendNum;
    private int followings;
    private RecommendFollowFeed recommendFeed;
    /**
     * Follow count from the latest head page, reset to 0 when that page is null, and passed along
     * with recommendFeed.
     */
    private int followCount;
     /**
      * Package-visible so the owner can attach the view; every state method skips it while it is
      * null.
      */
     FeedEmptyView emptyView;

    public ExploreFocusListWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(RecyclerView.LayoutManager layoutManager, RefreshAdapter<ExploreFocusDataLoader.ExploreFocusDataWrapper, FocusData> adapter, RefreshListener<ExploreFocusDataLoader.ExploreFocusDataWrapper, FocusData> delegate, RecyclerView.ItemDecoration itemDecoration) {
        super.setup(layoutManager, adapter, delegate, itemDecoration);
        // Registers this wrapper as its own refresh callback, so the onHeadRefreshCallback override below
        // receives each loaded page.
        this.setOnRefreshCallBack(this);
    }

    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        // The super call runs first, so the base empty state is shown even when this block is
        // skipped.
        if (offset == 0 && emptyView != null) {
            emptyView.setUserState(UserUtilsLite.getUserState());
            // A latitude of exactly 0.0 selects empty state 1 and any other latitude selects state
            // 0; both pass the counts cached from the last refresh.
            if (Location.getLatitude() == 0.0) {
                emptyView.bindEmptyState(1, recommendNum, followings);
            } else {
                emptyView.bindEmptyState(0, recommendNum, followings);
            }
            emptyView.setVisibility(VISIBLE);
            // recommendFeed may be null here, for example after a null head page.
            emptyView.setRecommendFeed(recommendFeed, followCount);
        }
    }

    @Override
    protected void showContentView() {
        // Content, loading and error states each clear and hide the empty view, so it stays up
        // only while the empty state is active.
        super.showContentView();
        if (emptyView != null) {
            emptyView.reset();
            emptyView.setVisibility(GONE);
        }
    }

    @Override
    protected void showLoadingView() {
        super.showLoadingView();
        if (emptyView != null) {
            emptyView.reset();
            emptyView.setVisibility(GONE);
        }
    }

    @Override
    public void showErrorView() {
        super.showErrorView();
        if (emptyView != null) {
            emptyView.reset();
            emptyView.setVisibility(GONE);
        }
    }

    /**
     * Load-more pages need no handling here; only head pages update the cached values.
     */
    @Override
    public void onFootRefreshCallback(FocusData item, boolean success, boolean hasMore) {

    }

    @Override
    public void onHeadRefreshCallback(ExploreFocusDataLoader.ExploreFocusDataWrapper item, boolean success, boolean hasMore) {
        // The voice player close event is posted on every head refresh, including failed ones that
        // deliver a null item.
        EventBusManager.getInstance().getEventBus().post(new VoicePlayViewCloseEvent());
        // A null page clears the recommend feed and follow count but keeps recommendNum and
        // followings from the previous refresh.
        if (item == null) {
            recommendFeed = null;
            followCount = 0;
            return;
        }
        followCount = item.getFollowCount();
        // Only a page made of exactly one feed of type 15 replaces recommendFeed; any other page
        // leaves the previous value in place.
        if (item.getFocusData() != null && item.getFocusData().feeds != null && item.getFocusData().feeds.size() == 1 && item.getFocusData().feeds.get(0).type == 15) {
            recommendFeed = (RecommendFollowFeed) item.getFocusData().feeds.get(0);
            recommendFeed.setFollowCount(followCount);
        }
        // The counts change only on refresh pages that carry recommend data, so followings is not
        // updated when recommend is null.
        if (item.isRefresh()) {
            FocusData data = item.getFocusData();
            if (data != null) {
                if (data.recommend != null) {
                    recommendNum = data.recommend.num;
                    followings = data.followings;
                }
            }
        }
    }
}
