/*
 * Pull-up "load more" footer whose height follows the user's drag and whose tip text and loading
 * spinner follow a small state machine. onPull turns drag deltas into a clamped height and moves
 * between NORMAL and READY at triggerHeight. startRefresh, markNoMore and reset drive the other
 * transitions, and every transition goes through setState, which updates the views. triggerHeight
 * must be set before onPull is useful, since a value of 0 makes any drag count as ready.
 */
package com.bralefen.views.listview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;

public class RefreshFooter extends LinearLayout {
	private TextView tipsText = null;
	/** The text shown once there is no more to load. */
	private String noMoreText = "没有更多了";
	private ImageView loadingImage = null;
	private LinearLayout contentView = null;
	private AnimationDrawable animation = null;

	/**
	 * Changed only through setState, which compares against this value to decide which text to
	 * show.
	 */
	private FooterState state = FooterState.NORMAL; // 默认

	/**
	 * Mirrors the height last applied to contentView, so onPull can compute from it without
	 * reading the layout.
	 */
	private int footerHeight; // footer的高度

	private int triggerHeight; // 触发上拉加载更多的点

	public RefreshFooter(Context context) {
		super(context);
		initView(context);
	}

	public RefreshFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {

		// Inflated with no parent, so explicit LinearLayout params are set here; setFooterHeight
		// casts to these params later.
		contentView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.listview_footer_refresh, null);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		tipsText = (TextView) contentView.findViewById(R.id.tv_tips);
		loadingImage = (ImageView) contentView.findViewById(R.id.img_loading);

		// The background resource is expected to be an animation list, since it is cast to
		// AnimationDrawable for start and stop.
		loadingImage.setBackgroundResource(R.drawable.refresh_loading_anim);
		animation = (AnimationDrawable) loadingImage.getBackground();
		hideLoading();
		setGravity(Gravity.TOP);

		addView(contentView);
	}

	/**
	 * The text depends on both the old and the new state; pairs not handled here keep the current
	 * text but still record the new state, and setting the current state again does nothing. The
	 * spinner is started only on READY to REFRESH and is stopped on any exit from REFRESH.
	 */
	private void setState(FooterState newState) {
		if (state != newState) {
			if (isNormal()) {
				if (newState == FooterState.READY) {
					tipsText.setText("松手加载更多");
				} else if (newState == FooterState.NO_MORE) {
					tipsText.setText(noMoreText);
				}

			} else if (isReady()) {
				if (newState == FooterState.NORMAL) {
					tipsText.setText("上拉加载更多");
				} else if (newState == FooterState.REFRESH) {
					tipsText.setText("正在加载中");
					showLoading();
				}
			} else if (isRefreshing()) {
				if (newState == FooterState.NORMAL) {
					tipsText.setText("上拉加载更多");
				} else if (newState == FooterState.NO_MORE) {
					tipsText.setText(noMoreText);
				}
				hideLoading();
			} else if (isNoMore()) {
				if (newState == FooterState.NORMAL) {
					tipsText.setText("上拉加载更多");
				}
			}
			state = newState;
		}
	}

	/**
	 * If already in NO_MORE, the label changes right away; otherwise the new text is used on the
	 * next transition into NO_MORE.
	 */
	public void setNoMoreText(String text) {
		noMoreText = text;
		if (isNoMore()) {
			tipsText.setText(text);
		}
	}

	private void showLoading() {
		if (loadingImage != null) {
			loadingImage.setVisibility(ImageView.VISIBLE);
			animation.start();
		}
	}

	private void hideLoading() {
		if (loadingImage != null) {
			loadingImage.setVisibility(ImageView.GONE);
			animation.stop();
		}
	}

	public int getTriggerHeight() {
		return triggerHeight;
	}

	public void setTriggerHeight(int triggerHeight) {
		this.triggerHeight = triggerHeight;
	}

	public void reset() {
		setState(FooterState.NORMAL);
	}

	public void setFooterHeight(int h) {
		// Negative heights are ignored, leaving both the field and the layout unchanged.
		if (h >= 0 && contentView != null) {
			footerHeight = h;
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
					.getLayoutParams();
			lp.height = h;
			contentView.setLayoutParams(lp);
		}
	}

	public void onPull(int delta) {
		if (delta == 0)
			return;

		// While refreshing, the height is held between triggerHeight and twice that value, and the
		// state does not change.
		if (isRefreshing()) {
			if (delta > 0) {
				// 向下拉，最多只能拉到triggerHeight的高度
				setFooterHeight(Math.max(triggerHeight, getFooterHeight()
						- delta));
			} else {
				// 向上拉
				setFooterHeight(Math.min(triggerHeight * 2, getFooterHeight()
						- delta));
			}

		} else {
			// 当前没有正在刷新
			delta = -delta;

			// The delta is negated above, so a negative drag grows the footer; the height is
			// clamped to 0..2*triggerHeight, e.g. trigger 100, height 150 and drag -80 give 230,
			// which is cut to 200.
			if (getFooterHeight() + delta >= triggerHeight * 2) {
				delta = triggerHeight * 2 - getFooterHeight();
			} else if (getFooterHeight() + delta <= 0) {
				delta = 0 - getFooterHeight();
			}
			setFooterHeight(getFooterHeight() + delta);

			// Crossing triggerHeight going up marks READY, and falling back below it returns to
			// NORMAL; other states keep their state.
			if (isNormal()) {
				if (getFooterHeight() >= triggerHeight) {
					markReady();
				}
			} else if (isReady()) {
				if (getFooterHeight() < triggerHeight) {
					reset();
				}
			}
		}
	}

	public boolean isNormal() {
		return state == FooterState.NORMAL;
	}

	public void markReady() {
		setState(FooterState.READY);
	}

	public boolean isReady() {
		return state == FooterState.READY;
	}

	public void startRefresh() {
		setState(FooterState.REFRESH);
	}

	public boolean isRefreshing() {
		return state == FooterState.REFRESH;
	}

	public void markNoMore() {
		setState(FooterState.NO_MORE);
	}

	public boolean isNoMore() {
		return state == FooterState.NO_MORE;
	}

	public int getFooterHeight() {
		return footerHeight;
	}

}
