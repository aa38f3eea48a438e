package com.bralefen.detail.poptips

/**
 * Asked by WatchRoomPopupManager before it shows the next queued tip: the room answers whether a
 * popup may show now (no panel open, popups not blocked).
 */
interface WatchRoomPopupListener {
    fun canShowPopup(): Boolean
}
