package com.bralefen.views.listview;

/** Told by a RefreshListView when the user pulls it down to refresh or up to load more. */
public interface RefreshListener {
	void onRefresh();

	void onLoadMore();
}
