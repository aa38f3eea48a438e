/*
 * Wraps the refreshable RecyclerView list of FocusData. In setup it registers itself as the list's
 * own refresh callback. Its show* overrides keep an optional FeedEmptyView in step with the base
 * class's states: visible in the empty state, and reset and hidden in the error, loading and
 * content states. The empty view stays null until setEmptyView runs, so every override checks for
 * null first.
 */
package com.bralefen.main.focus.newui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.empty.FeedEmptyView;
import com.bralefen.main.feed.linear.RecommendFollowView;

/**
 * 发现页
 */
public class NewExploreFocusListWrapper extends RecyclerListViewWrapper<FocusData,FocusData> implements RecyclerListViewWrapper.OnRefreshCallBack<FocusData,FocusData>{

    private  String TAG = "NewExploreFocusListWrapper";
    FeedEmptyView emptyView;

    public NewExploreFocusListWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void  setEmptyViewState(int state){
    }

    @Override
    public void setup(RecyclerView.LayoutManager layoutManager, RefreshAdapter<FocusData,FocusData> mAdapter, RefreshListener<FocusData,FocusData> mRefresh, RecyclerView.ItemDecoration mDecoration) {
        super.setup(layoutManager, mAdapter, mRefresh, mDecoration);
        // The callback is registered after super.setup, so it attaches to the list that setup has
        // just configured.
        setOnRefreshCallBack(this);
    }

    @Override
    public void onFootRefreshCallback(FocusData data,boolean isFin,boolean success) {

    }

    @Override
    public void onHeadRefreshCallback(FocusData data,boolean isFin, boolean success) {
        StringBuilder sb=new StringBuilder();
        sb.append("onHeadRefreshCallback :: ").append("focusData = ").append(data);
    }

    @Override
    protected void showEmptyView() {
        // The base class changes its own views first; only the empty state makes emptyView
        // visible.
        super.showEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void showErrorView() {
        super.showErrorView();
        if (emptyView != null) {
            // Resetting before hiding clears whatever the empty view showed, so the next time it
            // appears it starts fresh.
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
    protected void showContentView() {
        super.showContentView();
        if (emptyView != null) {
            emptyView.reset();
            emptyView.setVisibility(GONE);
        }
    }

    /** The focus list's filter (the preference focus_filter_value_key); the list's loader sends none yet. */
    private int filterValue;

    public void setFilterValue(int filterValue) {
        this.filterValue = filterValue;
    }

    /** Rows of publishing dynamics came or went: a list that holds rows shows them, not its empty view. */
    public void updatePublishState() {
        if (getAdapter() != null && !getAdapter().isEmpty()) {
            showContentView();
        }
    }

    /** While the cloud control blocks the list pages, the list neither shows nor refreshes. */
    public void setBlockConfig(boolean blocked) {
        setRefreshEnabled(!blocked);
        setVisibility(blocked ? GONE : VISIBLE);
    }

    /**
     * The emptyView passed in must be non-null, because its listener is set straight away; after
     * this call, the show* overrides begin to control it.
     */
    public void setEmptyView(FeedEmptyView emptyView,RecommendFollowView.Listener listener){
        this.emptyView = emptyView;
        emptyView.setListener(listener);

    }

}
