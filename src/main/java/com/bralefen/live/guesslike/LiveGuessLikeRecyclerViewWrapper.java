/*
 * Adapts the shared RecyclerListViewWrapper for the guess-like list. The empty and error states
 * get their own icons on a transparent background. An optional hint text view is shown with the
 * empty and error states and hidden while loading or showing content. Each override runs the base
 * behavior first and then adjusts the hint.
 */
package com.bralefen.live.guesslike;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.qihoo.qchatkit.R;

public class LiveGuessLikeRecyclerViewWrapper<H, F> extends RecyclerListViewWrapper<H, F> {

    private TextView hintView;

    public LiveGuessLikeRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The icons come from another module's R class and the transparent color from qchatkit's
        // R.
        emptyView.setEmptyIcon(com.bralefen.knightgroup.R.drawable.guess_like_empty_icon);
        errorView.setIconRes(com.bralefen.knightgroup.R.drawable.guess_like_error_icon);
        emptyView.setBgColor(context.getResources().getColor(R.color.transparent));
        errorView.setBgColor(context.getResources().getColor(R.color.transparent));
    }

    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        // The hint is toggled only when the view is set, so each override is a no-op for the hint
        // when it is null.
        if (hintView != null)
            hintView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showErrorView() {
        super.showErrorView();
        if (hintView != null)
            hintView.setVisibility(VISIBLE);
    }

    @Override
    protected void showLoadingView() {
        super.showLoadingView();
        if (hintView != null)
            hintView.setVisibility(View.GONE);
    }

    @Override
    protected void showContentView() {
        super.showContentView();
        if (hintView != null)
            hintView.setVisibility(View.GONE);
    }

}
