package com.bralefen.search.fragment;

import android.view.View;

import com.bralefen.base.BaseFragment;

/**
 * A page of search results for one keyword. The search screen hands it each keyword
 * (onKeywordChanged) and each follow change (updateFollowed); the page sets contentView to its list
 * and the base shows the loading, empty and error states over it.
 */
public abstract class BaseSearchFragment extends BaseFragment {
    protected String searchKeyword = "";
    /** Where the search was started from, handed on to the rows this page opens. */
    protected String firstSource = "";
    protected boolean loading;
    /** Set when the results are stale, so the next keyword search runs even for the same word. */
    protected boolean needRefresh;
    protected View contentView;

    public abstract void onKeywordChanged(String keyword);

    public abstract void updateFollowed(String uid, boolean followed);

    public void showLoading() {
        loading = true;
    }

    public void hideLoading() {
        loading = false;
    }

    public void showEmpty() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    public void hideEmpty() {
    }

    public void showError() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    /** A request has ended, answered or failed. */
    protected void onSearchFinished() {
        loading = false;
    }
}
