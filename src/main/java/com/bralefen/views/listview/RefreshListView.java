package com.bralefen.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView with a pull-down RefreshHeader and a pull-up RefreshFooter. Pulling past the trigger
 * height and letting go asks the {@link RefreshListener} to refresh or to load more; the owner
 * ends each with {@link #stopRefresh(boolean)} or {@link #stopLoadMore()}.
 */
public class RefreshListView extends ListView {

	/** Finger travel per pixel of header or footer growth. */
	private static final float PULL_RATIO = 2f;
	private static final long RESULT_SHOW_MS = 500;

	private final RefreshHeader header;
	private final RefreshFooter footer;
	private RefreshListener refreshListener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private float lastY = -1;
	private FooterVisibleType footerVisibleType = FooterVisibleType.DEFAULT_NORMAL;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int trigger = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new RefreshHeader(context);
		header.setTriggerHeight(trigger);
		header.setHeaderHeight(0);
		footer = new RefreshFooter(context);
		footer.setTriggerHeight(trigger);
		footer.setFooterHeight(0);
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
	}

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	/** The same, for a pull-to-refresh list's header and footer listener. */
	public void setRefreshListener(final RefreshAbsListView.OnRefreshListener listener) {
		setRefreshListener(listener == null ? null : new RefreshListener() {
			@Override
			public void onRefresh() {
				listener.headerRefresh();
			}

			@Override
			public void onLoadMore() {
				listener.footerRefresh();
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable && !header.isRefreshing()) {
			header.setHeaderHeight(0);
		}
	}

	/** With loading off the footer is hidden and pulling up does nothing. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (!enable) {
			footer.reset();
			footer.setFooterHeight(footerVisibleType == FooterVisibleType.FORCE_SHOW ? footer.getTriggerHeight() : 0);
		}
	}

	public void setNoMoreText(String text) {
		footer.setNoMoreText(text);
	}

	/** FORCE_SHOW keeps the footer shown even with loading off, FORCE_HIDDEN folds it away. */
	public void setFooterVisibleType(FooterVisibleType type) {
		footerVisibleType = type;
		if (type == FooterVisibleType.FORCE_SHOW) {
			footer.setFooterHeight(footer.getTriggerHeight());
		} else if (type == FooterVisibleType.FORCE_HIDDEN) {
			footer.setFooterHeight(0);
		}
	}

	/** With no more data the footer says so and pulling up loads nothing. */
	public void setNoMoreData(boolean noMore) {
		if (noMore) {
			footer.markNoMore();
			footer.setFooterHeight(footer.getTriggerHeight());
		} else if (footer.isNoMore()) {
			footer.reset();
			footer.setFooterHeight(0);
		}
	}

	public void stopRefresh() {
		stopRefresh(true);
	}

	/** Shows the result of the refresh for a moment, then folds the header away. */
	public void stopRefresh(boolean success) {
		if (!header.isRefreshing()) {
			return;
		}
		if (success) {
			header.markSuccess();
		} else {
			header.markFailed();
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				header.reset();
				header.setHeaderHeight(0);
			}
		}, RESULT_SHOW_MS);
	}

	public void stopLoadMore() {
		if (footer.isRefreshing()) {
			footer.reset();
			footer.setFooterHeight(0);
		}
	}

	/** Ends any refresh or load-more at once and clears the no-more state, ready for a new load. */
	public void reset() {
		header.reset();
		header.setHeaderHeight(0);
		footer.reset();
		footer.setFooterHeight(0);
	}

	/** Shows (true) or folds away (false) the refreshing header without a pull. */
	public void setRefreshing(boolean refreshing) {
		if (refreshing) {
			header.startRefresh();
			header.setHeaderHeight(header.getTriggerHeight());
		} else if (header.isRefreshing()) {
			header.reset();
			header.setHeaderHeight(0);
		}
	}

	public boolean isRefreshing() {
		return header.isRefreshing();
	}

	public boolean isLoadingMore() {
		return footer.isRefreshing();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE: {
				if (lastY < 0) {
					lastY = ev.getRawY();
				}
				int delta = (int) ((ev.getRawY() - lastY) / PULL_RATIO);
				if (delta == 0) {
					break;
				}
				lastY = ev.getRawY();
				if (pullRefreshEnable && atTop() && (delta > 0 || header.getHeaderHeight() > 0)) {
					header.onPull(delta);
					return true;
				}
				if (pullLoadEnable && !footer.isNoMore() && !header.isRefreshing() && atBottom()
						&& (delta < 0 || footer.getFooterHeight() > 0)) {
					footer.onPull(delta);
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				release();
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void release() {
		if (header.isReady()) {
			header.startRefresh();
			header.setHeaderHeight(header.getTriggerHeight());
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
		} else if (header.isNormal()) {
			header.setHeaderHeight(0);
		} else if (header.isRefreshing()) {
			header.setHeaderHeight(header.getTriggerHeight());
		}
		if (footer.isReady()) {
			footer.startRefresh();
			footer.setFooterHeight(footer.getTriggerHeight());
			if (refreshListener != null) {
				refreshListener.onLoadMore();
			}
		} else if (footer.isNormal()) {
			footer.setFooterHeight(0);
		}
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0;
	}

	private boolean atBottom() {
		return getLastVisiblePosition() >= getCount() - 1;
	}
}
