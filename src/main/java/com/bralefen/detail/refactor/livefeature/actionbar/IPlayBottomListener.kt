package com.bralefen.detail.refactor.livefeature.actionbar

import android.content.Context

/**
 * Callbacks from the bottom bar; getContext and getSourceId may return null.
 */
interface IPlayBottomListener {
    fun getSourceId(): String?
    fun getContext(): Context?
    fun canShowPanel(): Boolean
    fun onFastGiftClick(fastGift: FastGift)
    fun onTaskSupportChanged(supportTask:Boolean)
    fun onPlayBottomRefresh()
    fun onPlayBottomDismiss()
}
