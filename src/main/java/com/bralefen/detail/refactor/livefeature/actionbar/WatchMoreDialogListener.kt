package com.bralefen.detail.refactor.livefeature.actionbar

/**
 * canWatchMore is a query, and onWatchMoreShow is a notification after the dialog appears.
 */
interface WatchMoreDialogListener {
    fun canWatchMore():Boolean
    fun onWatchMoreShow()
}
