package com.qihoo.qchatkit.view;

/**
 * A list that the user refreshes by pulling its header down or its footer up
 * ({@link com.bralefen.views.listview.RefreshAbsListView}); nothing names it beyond that.
 */
public interface Refresh {
}
