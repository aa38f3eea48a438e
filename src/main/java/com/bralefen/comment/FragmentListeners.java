package com.bralefen.comment;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;

/** The host's detail panel opened: the keyboard goes. */
class CommentPanelListener implements PanelListener {
	private final FragmentComment fragment;

	CommentPanelListener(FragmentComment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPanelVisibilityChanged(boolean visible) {
		if (visible) {
			fragment.hideKeyboardIfShown();
		}
	}
}

/** A tool button (snapshot, record, share): the panel's button handling. */
class SnapButtonClickListener implements View.OnClickListener {
	private final FragmentComment fragment;

	SnapButtonClickListener(FragmentComment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.onButtonClick(v);
	}
}

class RecordButtonClickListener extends SnapButtonClickListener {
	RecordButtonClickListener(FragmentComment fragment) {
		super(fragment);
	}
}

class ShareButtonClickListener extends SnapButtonClickListener {
	ShareButtonClickListener(FragmentComment fragment) {
		super(fragment);
	}
}

/** A tap on the comment area: the keyboard goes and the tools panel closes. */
class CommentMainClickListener implements View.OnClickListener {
	private final FragmentComment fragment;

	CommentMainClickListener(FragmentComment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.hideKeyboardIfShown();
		fragment.canGoBack();
	}
}

/** The report notice's button: the room is reported and the notice closes. */
class BanDialogListener implements CameraDialog.Listener {
	private final FragmentComment fragment;

	BanDialogListener(FragmentComment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onConfirm() {
		if (fragment.banDialog != null) {
			fragment.banDialog.dismiss();
		}
		fragment.report();
	}
}

/** The snapshot flash shows while it fades. */
class SplashAnimationListener implements Animation.AnimationListener {
	private final FragmentComment fragment;

	SplashAnimationListener(FragmentComment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		fragment.snapshotSplash.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		fragment.snapshotSplash.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

/** The lips hide again when their animation ends. */
class LipsAnimationListener implements Animation.AnimationListener {
	private final FragmentComment fragment;

	LipsAnimationListener(FragmentComment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		fragment.lipsImage.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

/**
 * Watches the panel's visible height: a keyboard takes more than 200 px below it. On a change the
 * comment list learns it and the input switches mode.
 */
class RootLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final FragmentComment fragment;
	private final int statusBarHeight;
	private boolean shown;

	RootLayoutListener(FragmentComment fragment, int statusBarHeight) {
		this.fragment = fragment;
		this.statusBarHeight = statusBarHeight;
	}

	@Override
	public void onGlobalLayout() {
		View root = fragment.rootView;
		if (root == null || fragment.commentAdapter == null) {
			return;
		}
		Rect frame = new Rect();
		root.getWindowVisibleDisplayFrame(frame);
		int keyboard = root.getRootView().getHeight() - frame.height() - statusBarHeight;
		boolean nowShown = keyboard > 200;
		if (nowShown != shown) {
			shown = nowShown;
			fragment.commentAdapter.setKeyboardShown(nowShown);
			fragment.setInputMode(nowShown);
			fragment.onKeyboardHeightChanged(nowShown ? keyboard : 0);
		}
	}
}
