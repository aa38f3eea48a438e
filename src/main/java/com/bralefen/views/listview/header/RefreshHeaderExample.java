/*
 * Pull-to-refresh header view that inflates its own layout, resizes it as the user drags, and
 * swaps an arrow, a looping loading image, a result icon and a tip text to match each state.
 * onPullMove clamps the drag into a height range and, outside refreshing, moves between pull and
 * release states at the refresh height; the show methods then repaint the widgets. Every
 * constructor calls initView, which builds all widgets and animations, so each show method depends
 * on it having run.
 */
package com.bralefen.views.listview.header;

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

public class RefreshHeaderExample extends AbsRefreshHeader{
	protected TextView tipsText = null;
	protected ImageView arrowImage = null;
	protected ImageView loadingImage = null;
	protected ImageView successImage = null;
	protected LinearLayout contentLayout = null;
	/**
	 * Taken from loadingImage's background in initView; it is started and stopped together with
	 * that image's visibility.
	 */
	protected AnimationDrawable loadingAnimation = null;
	/**
	 * Arrow flips shared by the release and pull prompts; fill-after holds the arrow at its end
	 * angle once an animation finishes.
	 */
	protected RotateAnimation rotateUpAnimation = null;
	protected RotateAnimation rotateDownAnimation = null;

	public RefreshHeaderExample(Context context) {
		super(context);
		initView(context);
	}

	public RefreshHeaderExample(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RefreshHeaderExample(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void startLoadingAnimation() {
		if (loadingImage != null) {
			loadingImage.setVisibility(View.VISIBLE);
			loadingAnimation.start();
		}
	}

	private void stopLoadingAnimation() {
		if (loadingImage != null) {
			loadingImage.setVisibility(View.GONE);
			loadingAnimation.stop();
		}
	}

	public void initView(Context context) {
		// Inflated without a parent, so the view has no layout params of its own; the next line
		// supplies LinearLayout params, which setHeaderHeight later casts and edits.
		headerLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.listview_header_refresh, null);
		headerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		contentLayout = (LinearLayout) headerLayout.findViewById(R.id.content_layout);
		tipsText = (TextView) headerLayout.findViewById(R.id.tips_text);
		arrowImage = (ImageView) headerLayout.findViewById(R.id.arrow_image);
		successImage = (ImageView) headerLayout.findViewById(R.id.success_img);
		loadingImage = (ImageView) headerLayout.findViewById(R.id.loading_image);
		successImage.setVisibility(View.GONE);
		loadingImage.setBackgroundResource(R.drawable.refresh_loading_anim);
		// This cast only succeeds if the background set just above is an animation drawable.
		loadingAnimation = (AnimationDrawable)loadingImage.getBackground();
		addView(headerLayout);

        setGravity(Gravity.BOTTOM);

		// Both rotations pivot on the arrow's centre; up turns it half a turn one way and down
		// turns it back.
		rotateUpAnimation = new RotateAnimation(0f, -180f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation = new RotateAnimation(-180f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		
		// Duration and fill-after are applied only outside the layout editor preview.
		if (!isInEditMode()) {
			rotateUpAnimation.setDuration(300);
			rotateDownAnimation.setDuration(300);
			rotateUpAnimation.setFillAfter(true);
			rotateDownAnimation.setFillAfter(true);
		}
	}

	@Override
	public void onPullMove(int deltaY) {
		// Zero movement or a locked pull leaves both height and state unchanged.
		if (deltaY == 0 || isPullLocked()) {
			return;
		}
		if (isRefreshing()) {
			// while refreshing the header stays between one and two refresh heights
			if (deltaY > 0) {
				// With refresh height 100 and header 150, pulling 80 gives min(200, 230) = 200,
				// and pushing -80 gives max(100, 70) = 100.
				setHeaderHeight(Math.min(getRefreshHeight() * 2, getHeaderHeight() + deltaY));
			} else {
				setHeaderHeight(Math.max(getRefreshHeight(), getHeaderHeight() + deltaY));
			}
		} else {
			// Outside refreshing, the delta is trimmed so the height lands between 0 and twice the
			// refresh height; with header 50 and delta -70, delta becomes -50 and the height ends
			// at 0.
			if (getHeaderHeight() + deltaY >= getRefreshHeight() * 2) {
				deltaY = getRefreshHeight() * 2 - getHeaderHeight();
			} else if (getHeaderHeight() + deltaY <= 0) {
				deltaY = 0 - getHeaderHeight();
			}
			setHeaderHeight(getHeaderHeight() + deltaY);

			// State changes only at the refresh height: reaching it in pull state switches to
			// release, and dropping below it in release state switches back.
			if (isPullState()) {
				if (getHeaderHeight() >= getRefreshHeight() ) {
					switchToReleaseState();
				}
			} else if (isReleaseState()){
				if (getHeaderHeight() < getRefreshHeight()) {
					switchToPullState();
				}
			}
		}
	}

	@Override
	public void setHeaderHeight(int height) {
		// Negative heights, or calls made before initView has built the layout, are ignored and
		// the stored height is left as it was.
		if (height < 0 || headerLayout == null) {
			return;
		}
		headerHeight = height;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
		layoutParams.height = height;
		headerLayout.setLayoutParams(layoutParams);

	}

	@Override
	public void showReleaseToRefresh() {
		successImage.setVisibility(View.GONE);
		stopLoadingAnimation();
		arrowImage.setVisibility(View.VISIBLE);
		// Clearing first makes the rotation restart from its start angle, even while an earlier
		// flip is still held.
		arrowImage.clearAnimation();
		arrowImage.startAnimation(rotateUpAnimation);
		tipsText.setText("释放立即刷新");
	}

	@Override
	public void showRefreshing() {
		// Both refreshing prompts record the start time in the inherited field and show the
		// looping loading image in place of the arrow.
		refreshStartTime = System.currentTimeMillis();
		successImage.setVisibility(View.GONE);
		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.GONE);
		startLoadingAnimation();
		tipsText.setText("正在刷新");
	}

	@Override
	public void showRefreshStart() {
		refreshStartTime = System.currentTimeMillis();
		successImage.setVisibility(View.GONE);
		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.GONE);
		startLoadingAnimation();
		tipsText.setText("正在刷新");
	}

	@Override
	public void showPullToRefresh() {
		successImage.setVisibility(View.GONE);
		arrowImage.setVisibility(View.VISIBLE);
		arrowImage.clearAnimation();
		arrowImage.startAnimation(rotateDownAnimation);
		tipsText.setText("下拉刷新");
		stopLoadingAnimation();
	}

	@Override
	public void showRefreshSuccess() {
		// Success and failure share the result image and differ only in its drawable and the tip
		// text.
		successImage.setVisibility(View.VISIBLE);
		successImage.setImageResource(R.drawable.refresh_success);
		stopLoadingAnimation();
		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.GONE);
		tipsText.setText("刷新成功");
	}

	@Override
	public void showRefreshFailure() {
		successImage.setVisibility(View.VISIBLE);
		successImage.setImageResource(R.drawable.refresh_fail);
		stopLoadingAnimation();
		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.GONE);
		tipsText.setText("刷新失败");
	}

	@Override
	public void showPullHintAfterHide() {
		successImage.setVisibility(View.GONE);
		// The three hint methods reset the arrow without animating it, so any held rotation is
		// dropped and the arrow shows at rest.
		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.VISIBLE);
		tipsText.setText("下拉刷新");
		stopLoadingAnimation();
	}

	@Override
	public void showPullHintIdle() {
		successImage.setVisibility(View.GONE);
		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.VISIBLE);
		tipsText.setText("下拉刷新");
		stopLoadingAnimation();
	}

	@Override
	public void showPullHintInit() {
		successImage.setVisibility(View.GONE);
		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.VISIBLE);
		tipsText.setText("下拉刷新");
		stopLoadingAnimation();
	}
}
