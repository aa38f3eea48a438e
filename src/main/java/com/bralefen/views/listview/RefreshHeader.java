/*
 * Pull-down refresh header that resizes with the user's drag and shows an arrow, spinner, or
 * result icon according to its state. onPull clamps the height to between 0 and twice
 * triggerHeight and flips between NORMAL and READY at triggerHeight. startRefresh, markSuccess,
 * markFailed and reset move the header through the remaining states. setState swaps the icons,
 * rotates the arrow and sets the tip text for each handled transition. It also stamps
 * lastRefreshTime whenever a refresh starts.
 */
package com.bralefen.views.listview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;

public class RefreshHeader extends LinearLayout {

	private TextView tipsText = null;
	private ImageView arrowImage = null;
	private ImageView loadingImage = null;
	private ImageView successImage = null;

	private LinearLayout contentLayout = null;
	private LinearLayout rootView = null;

	/**
	 * Duration in milliseconds of each 180-degree arrow rotation.
	 */
	private final int animDuration = 300;
	private HeaderState state = HeaderState.NORMAL;

	private AnimationDrawable loadingAnim = null;
	private RotateAnimation rotateUp = null; // 向上旋转180度
	private RotateAnimation rotateDown = null; // 向下旋转180度

	private int triggerHeight = 0; // 触发下啦刷新的点

	private int headerHeight = 0;
	/**
	 * Wall-clock milliseconds stamped when REFESH is entered from NORMAL or READY; stays 0 until
	 * the first refresh.
	 */
	private long lastRefreshTime = 0;

	public RefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RefreshHeader(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated with no parent, so explicit params are set; setHeaderHeight casts them back to
		// LinearLayout params.
		rootView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.listview_header_refresh, null);
		rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		// Exposed through getContentLayout for callers that need the inner content area.
		contentLayout = (LinearLayout) rootView
				.findViewById(R.id.content_layout);

		tipsText = (TextView) rootView.findViewById(R.id.tips_text);
		arrowImage = (ImageView) rootView.findViewById(R.id.arrow_image);
		successImage = (ImageView) rootView.findViewById(R.id.success_img);
		loadingImage = (ImageView) rootView.findViewById(R.id.loading_image);

		successImage.setVisibility(View.GONE);
		loadingImage.setBackgroundResource(R.drawable.refresh_loading_anim);

		loadingAnim = (AnimationDrawable) loadingImage.getBackground();

		addView(rootView);

		// Keeps rootView anchored to the bottom of this layout, so its content sits next to the
		// list as the header grows.
		setGravity(Gravity.BOTTOM);

		// init rotate animation
		rotateUp = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDown = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		// In the layout editor, durations and fill-after are left unset.
		if (!isInEditMode()) {
			rotateUp.setDuration(animDuration);
			rotateDown.setDuration(animDuration);

			// Fill-after keeps the arrow at its final angle once the animation ends, so it stays
			// flipped while READY.
			rotateUp.setFillAfter(true);
			rotateDown.setFillAfter(true);
		}
	}

	private void showLoading() {
		if (loadingImage != null) {
			loadingImage.setVisibility(ImageView.VISIBLE);
			loadingAnim.start();
		}
	}

	private void hideLoading() {
		if (loadingImage != null) {
			loadingImage.setVisibility(ImageView.GONE);
			loadingAnim.stop();
		}
	}

	public int getTriggerHeight() {
		return triggerHeight;
	}

	public void setTriggerHeight(int triggerHeight) {
		this.triggerHeight = triggerHeight;
	}

	/**
	 * Each branch handles the old state and then a few target states; pairs not handled leave the
	 * views as they are but still record newState, and setting the current state again does
	 * nothing.
	 */
	public void setState(HeaderState newState) {
		if (this.state != newState) {
			if (isNormal()) {
				if (newState == HeaderState.READY) {
					successImage.setVisibility(ImageView.GONE);
					hideLoading();

					arrowImage.setVisibility(ImageView.VISIBLE);
					// Clearing first makes the rotation restart from its start angle even if an
					// earlier one is still running.
					arrowImage.clearAnimation();
					arrowImage.startAnimation(rotateUp);
					tipsText.setText("释放立即刷新");

				} else if (newState == HeaderState.REFESH) {
					lastRefreshTime = System.currentTimeMillis();

					successImage.setVisibility(ImageView.GONE);
					arrowImage.clearAnimation();
					arrowImage.setVisibility(ImageView.GONE);

					showLoading();

					tipsText.setText("正在刷新");
				}

			} else if (isReady()) {
				if (newState == HeaderState.REFESH) {
					lastRefreshTime = System.currentTimeMillis();

					successImage.setVisibility(ImageView.GONE);
					arrowImage.clearAnimation();
					arrowImage.setVisibility(ImageView.GONE);
					showLoading();

					tipsText.setText("正在刷新");
				} else if (newState == HeaderState.NORMAL) {
					successImage.setVisibility(ImageView.GONE);

					arrowImage.setVisibility(ImageView.VISIBLE);
					arrowImage.clearAnimation();
					arrowImage.startAnimation(rotateDown);
					tipsText.setText("下拉刷新");
					hideLoading();
				}
			} else if (isRefreshing()) {
				// Success and failure share successImage and differ only in the drawable and the
				// text.
				if (newState == HeaderState.SUCCESS) {
					successImage.setVisibility(ImageView.VISIBLE);
					successImage.setImageResource(R.drawable.refresh_success);
					hideLoading();
					arrowImage.clearAnimation();
					arrowImage.setVisibility(ImageView.GONE);

					tipsText.setText("刷新成功");
				} else if (newState == HeaderState.FAILED) {
					successImage.setVisibility(ImageView.VISIBLE);
					successImage.setImageResource(R.drawable.refresh_fail);
					hideLoading();
					arrowImage.clearAnimation();
					arrowImage.setVisibility(ImageView.GONE);

					tipsText.setText("刷新失败");

				} else if (newState == HeaderState.NORMAL) {
					successImage.setVisibility(ImageView.GONE);
					arrowImage.clearAnimation();
					arrowImage.setVisibility(ImageView.VISIBLE);

					tipsText.setText("下拉刷新");
					hideLoading();
				}
			} else if (isSuccess()) {
				if (newState == HeaderState.NORMAL) {

					successImage.setVisibility(ImageView.GONE);
					arrowImage.clearAnimation();
					arrowImage.setVisibility(ImageView.VISIBLE);

					tipsText.setText("下拉刷新");
					hideLoading();
				}
			} else if (isFailed()) {
				if (newState == HeaderState.NORMAL) {

					successImage.setVisibility(ImageView.GONE);
					arrowImage.clearAnimation();
					arrowImage.setVisibility(ImageView.VISIBLE);

					tipsText.setText("下拉刷新");
					hideLoading();
				}
			}

			this.state = newState;
		}
	}

	public long getLastRefreshTime() {
		return lastRefreshTime;
	}

	/**
	 * Example, with a trigger of 100 and a height of 180: a delta of 50 would reach 230, so it is
	 * cut to 20 and the height becomes 200. From NORMAL this also marks READY.
	 */
	public void onPull(int delta) {
		// SUCCESS and FAILED ignore drags until reset() returns the header to NORMAL.
		if (delta == 0 || isFinished())
			return;

		// Unlike the footer, a positive delta grows the header here.
		if (isRefreshing()) {
			// 如果当前正在刷新，头部高度保持在triggerHeight和它的两倍之间
			if (delta > 0) {
				// 向下拉，最多只能拉到triggerHeight两倍的高度
				setHeaderHeight(Math.min(triggerHeight * 2, getHeaderHeight()
						+ delta));
			} else {
				// 向上拉
				setHeaderHeight(Math.max(triggerHeight, getHeaderHeight()
						+ delta));
			}
		} else {
			// Delta is rewritten so the new height lands exactly on a bound instead of passing it.
			if (getHeaderHeight() + delta >= triggerHeight * 2) {
				delta = triggerHeight * 2 - getHeaderHeight();
			} else if (getHeaderHeight() + delta <= 0) {
				delta = 0 - getHeaderHeight();
			}

			setHeaderHeight(getHeaderHeight() + delta);

			if (isNormal()) {
				if (getHeaderHeight() >= triggerHeight) {
					markReady();
				}
			} else if (isReady()) {
				if (getHeaderHeight() < triggerHeight) {
					reset();
				}
			}
		}
	}

	public LinearLayout getContentLayout() {
		return contentLayout;
	}

	/**
	 * Negative heights are ignored; headerHeight tracks the value last applied to rootView's
	 * params.
	 */
	public void setHeaderHeight(int height) {
		if (height >= 0 && rootView != null) {
			headerHeight = height;
			LayoutParams lp = (LayoutParams) rootView.getLayoutParams();
			lp.height = height;
			rootView.setLayoutParams(lp);
		}
	}

	public int getHeaderHeight() {
		return headerHeight;
	}

	public HeaderState getState() {
		return state;
	}

	// 下面都是便利函数
	public boolean isNormal() {
		return state == HeaderState.NORMAL;
	}

	public void reset() {
		setState(HeaderState.NORMAL);
	}

	public boolean isReady() {
		return state == HeaderState.READY;
	}

	public void markReady() {
		setState(HeaderState.READY);
	}

	public boolean isRefreshing() {
		return state == HeaderState.REFESH;
	}

	public void startRefresh() {
		setState(HeaderState.REFESH);
	}

	/**
	 * True for either result state, which onPull uses to stop reacting to drags.
	 */
	public boolean isFinished() {
		return state == HeaderState.FAILED || state == HeaderState.SUCCESS;
	}

	public void markSuccess() {
		setState(HeaderState.SUCCESS);
	}

	public boolean isSuccess() {
		return state == HeaderState.SUCCESS;
	}

	public void markFailed() {
		setState(HeaderState.FAILED);
	}

	public boolean isFailed() {
		return state == HeaderState.FAILED;
	}

}
