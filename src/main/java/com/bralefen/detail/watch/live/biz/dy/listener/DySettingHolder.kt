/*
 * Looks up an optional integer index for a given seat string.
 */
package com.bralefen.detail.watch.live.biz.dy.listener

interface DySettingHolder {
    fun getSeatIndex(seat: String): Int?
}
