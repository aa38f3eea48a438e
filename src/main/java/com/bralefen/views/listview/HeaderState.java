package com.bralefen.views.listview;

/**
 * The states of a pull-to-refresh header: idle, pulled far enough to refresh, refreshing, and the
 * result of the last refresh.
 */
public enum HeaderState {
	NORMAL,
	READY,
	REFESH,
	SUCCESS,
	FAILED
}
