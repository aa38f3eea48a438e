package com.bralefen.views.listview;

/** The states of a RefreshFooter: idle, pulled far enough to load, loading, nothing more to load. */
public enum FooterState {
	NORMAL,
	READY,
	REFRESH,
	NO_MORE
}
