/*
 * Single callback with no arguments: listeners learn that the unread query ran, not what it found.
 */
package com.bralefen.detail.watch.live.biz.protocol

interface QuerySixinUnReadListener {

    /**
     * 监听未读的回调
     */
    fun onUnReadQueried()
}
