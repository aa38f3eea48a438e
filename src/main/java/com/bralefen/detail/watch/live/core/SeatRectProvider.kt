/*
 * Looks up a seat rectangle by uid; both the uid and the returned Rect may be null.
 */
package com.bralefen.detail.watch.live.core

import android.graphics.Rect

interface SeatRectProvider {
    fun getSeatRect(uid: String?): Rect?
}
