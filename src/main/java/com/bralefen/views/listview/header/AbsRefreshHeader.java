package com.bralefen.views.listview.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bralefen.views.listview.HeaderState;

/**
 * Base of a pull-to-refresh header. It keeps the state (pulling, ready to release, refreshing, and
 * the result) and the height at which a release refreshes; a subclass draws each state in its
 * show… methods and sizes itself in {@link #setHeaderHeight(int)}.
 */
public abstract class AbsRefreshHeader extends LinearLayout {

	protected LinearLayout headerLayout = null;
	protected int headerHeight = 0;
	protected long refreshStartTime = 0;

	private HeaderState state = HeaderState.NORMAL;
	private int refreshHeight;
	private boolean pullLocked = false;

	public AbsRefreshHeader(Context context) {
		this(context, null);
	}

	public AbsRefreshHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbsRefreshHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	/** The finger moved by deltaY pixels (down is positive). */
	public abstract void onPullMove(int deltaY);

	public abstract void setHeaderHeight(int height);

	public abstract void showReleaseToRefresh();

	public abstract void showRefreshing();

	public abstract void showRefreshStart();

	public abstract void showPullToRefresh();

	public abstract void showRefreshSuccess();

	public abstract void showRefreshFailure();

	public abstract void showPullHintAfterHide();

	public abstract void showPullHintIdle();

	public abstract void showPullHintInit();

	public int getHeaderHeight() {
		return headerHeight;
	}

	/** The height past which a release refreshes. */
	public int getRefreshHeight() {
		return refreshHeight;
	}

	public void setRefreshHeight(int height) {
		refreshHeight = height;
	}

	/** While locked, pulls do not move the header (as while a result is shown). */
	public boolean isPullLocked() {
		return pullLocked;
	}

	public void setPullLocked(boolean locked) {
		pullLocked = locked;
	}

	public boolean isPullState() {
		return state == HeaderState.NORMAL;
	}

	public boolean isReleaseState() {
		return state == HeaderState.READY;
	}

	public boolean isRefreshing() {
		return state == HeaderState.REFESH;
	}

	public void switchToReleaseState() {
		state = HeaderState.READY;
		showReleaseToRefresh();
	}

	public void switchToPullState() {
		state = HeaderState.NORMAL;
		showPullToRefresh();
	}

	/** Refreshing begins: by a release past the refresh height, or started by the list itself. */
	public void startRefresh(boolean released) {
		state = HeaderState.REFESH;
		setHeaderHeight(refreshHeight);
		if (released) {
			showRefreshing();
		} else {
			showRefreshStart();
		}
	}

	/** Shows the result; pulls stay locked until {@link #hide()}. */
	public void finishRefresh(boolean success) {
		state = success ? HeaderState.SUCCESS : HeaderState.FAILED;
		pullLocked = true;
		if (success) {
			showRefreshSuccess();
		} else {
			showRefreshFailure();
		}
	}

	/** When the current refresh began (set by the subclass as it shows it). */
	public long getRefreshStartTime() {
		return refreshStartTime;
	}

	/** Whether the header shows its title and subtitle lines; this base has none. */
	public void setTextEnabled(boolean enabled) {
	}

	public android.widget.TextView getTitleView() {
		return null;
	}

	public android.widget.TextView getSubtitleView() {
		return null;
	}

	/** Folds the header away, ready for the next pull. */
	public void hide() {
		state = HeaderState.NORMAL;
		pullLocked = false;
		setHeaderHeight(0);
		showPullHintAfterHide();
	}
}
