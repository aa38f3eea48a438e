/*
 * Gives fans-group list wrappers a shared look and an optional hint view tied to the list state.
 * The two-argument constructor paints the loading, error and empty views with the list background
 * colour. Subclasses call initList to give the list itself the same colour and turn off
 * over-scroll. Each state switch is passed to the base class first and then shows or hides the
 * hint.
 */
package com.bralefen.fansgroup.grouplist.wrapper;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bralefen.fansgroup.R;
import com.bralefen.main.feed.RecyclerListViewWrapper;

public abstract class FansGroupBaseRecyclerViewWrapper<H, F> extends RecyclerListViewWrapper<H, F> {

    private TextView hintView;

    public FansGroupBaseRecyclerViewWrapper(Context context) {
        super(context);
    }

    public FansGroupBaseRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources rs = context.getResources();
        // Only this constructor recolours the state views. The one-argument constructor leaves
        // them as the base class sets them.
        int colorBg = rs.getColor(R.color.fans_group_list_bg);
        loadingView.setBackgroundColor(colorBg);
        errorView.setBackgroundColor(colorBg);
        emptyView.setBackgroundColor(colorBg);
    }

    /**
     * Prepares the list itself the way the state views are prepared: on the list's background
     * colour, without the over-scroll glow.
     */
    protected void initList() {
        recyclerView.setBackgroundColor(getResources().getColor(R.color.fans_group_list_bg));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * The hint is optional; with no hint set, the state overrides only call through to the base
     * class.
     */
    public void setHintView(TextView view) {
        hintView = view;
    }

    @Override
    protected void showContentView() {
        super.showContentView();
        // The hint is shown with both content and the empty view, and hidden during loading and
        // error. So it appears only once a load has finished successfully.
        if (hintView != null){

            hintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        if (hintView != null){

            hintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showLoadingView() {
        super.showLoadingView();
        if (hintView != null){

            hintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showErrorView() {
        super.showErrorView();
        if (hintView != null){

            hintView.setVisibility(View.GONE);
        }
    }
}
