package com.bralefen.detail.refactor.livefeature.actionbar

/**
 * canWatchMore is a query, and onWatchMoreShow is a notification after the dialog appears.
 */
interface WatchMoreDialogListener {
    fun canWatchMore():Boolean
    fun onWatchMoreShow()
    /** The room's "watch more" view (its H5 plays), when it has one. */
    fun getWatchMoreView(): com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView? = null
}
