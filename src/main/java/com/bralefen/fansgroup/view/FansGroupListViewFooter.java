/*
 * A load-more footer that inflates a layout holding a status text and an animated loading icon. It
 * sets the footer's visible size by writing the content view's LinearLayout height in
 * setShownHeight. The AbsFooter state callbacks switch between the text and the running animation.
 * Most SwipeTrigger callbacks are empty; onMove and onLoadMore show the loading animation.
 */
package com.bralefen.fansgroup.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.bralefen.R;
import com.bralefen.views.listview.footer.AbsFooter;

public class FansGroupListViewFooter extends AbsFooter
        implements SwipeTrigger, SwipeLoadMoreTrigger {
    private TextView statusText = null;
    private ImageView loadingIcon = null;
    private ViewGroup contentView = null;
    /**
     * The icon's background drawable, started in showLoading and stopped in hideLoading.
     */
    private AnimationDrawable loadingAnimation = null;
    private int visibleHeight;

    public FansGroupListViewFooter(Context context) {
        this(context, null);
    }

    public FansGroupListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);

    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflated without a parent, so layout params are set here. They must be LinearLayout
        // params because setShownHeight(int) casts them as such.
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_listview_footer_main, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);
        statusText = (TextView) contentView.findViewById(R.id.swipe_load_more_footer_text);
        loadingIcon = (ImageView) contentView.findViewById(R.id.swipe_load_more_footer_loading_icon);
        loadingIcon.setBackgroundResource(R.drawable.anim_pulltorefresh_loading);
        loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
        // The footer starts with the text visible and the animation stopped.
        hideLoading();
        setGravity(Gravity.TOP);

        addView(contentView);
    }

    /**
     * The icon and the text are shown one at a time. hideLoading does the reverse.
     */
    public void showLoading() {
        if (loadingIcon != null) {
            loadingIcon.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }
        if (statusText != null) {
            statusText.setVisibility(View.GONE);
        }
    }

    public void hideLoading() {
        if (loadingIcon != null) {
            loadingIcon.setVisibility(View.GONE);
            loadingAnimation.stop();
        }
        if (statusText != null) {
            statusText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoadingState() {
        statusText.setText(getLoadingText());
        showLoading();
    }

    @Override
    public void showNoMoreAfterLoading() {
        hideLoading();
        statusText.setText(getNoMoreText());
    }

    @Override
    public void showIdleAfterLoading() {
        hideLoading();
    }

    @Override
    public void showNoMoreState() {
        statusText.setText(getNoMoreText());
        hideLoading();
    }

    @Override
    public void showIdleState() {
    }

    @Override
    public void showLoadingAfterNoMore() {
        statusText.setText(getLoadingText());
        showLoading();
    }

    @Override
    public void setNoMoreText(String text) {
        super.setNoMoreText(text);
        // The text on screen changes only while in the no-more state. Otherwise the new text is
        // only stored until switching to no-more.
        if (isNoMore()) {
            statusText.setText(getNoMoreText());
        }
    }

    @Override
    public void setShownHeight(int height) {
        // Negative heights are ignored, and an unchanged height returns early without triggering
        // another layout.
        if (height < 0 || contentView == null) {
            return;
        }

        if (shownHeight == height) {
            return;
        }

        shownHeight = height;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        lp.height = height;
        contentView.setLayoutParams(lp);
    }

    /**
     * A downward delta raises the height to at least getFullHeight(). An upward delta grows it by the delta's
     * size, capped at 2 × getFullHeight(). For example, with getFullHeight() = 100 and getShownHeight() = 150, a delta of -80 gives
     * min(200, 230) = 200.
     */
    @Override
    public void onPullMove(int deltaHeight) {
        if (deltaHeight == 0) {
            return;
        }

        if (deltaHeight > 0) {
            setShownHeight(Math.max(getFullHeight(), getShownHeight() + deltaHeight));
        } else {
            setShownHeight(Math.min(getFullHeight() * 2, getShownHeight() + -deltaHeight));
        }
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onMove(int pullCase, boolean refreshSuccess, boolean noMoreData) {
        // Shows the loading state only when refreshSuccess is false.
        if (!refreshSuccess) {
            showLoadingState();
        }

    }

    @Override
    public void onLoadMore() {
        statusText.setVisibility(View.GONE);
        showLoading();
    }

    public void setStatusText(String text) {
        // Stops the animation and shows the text before setting it.
        hideLoading();
        statusText.setText(text);
    }

}
