/*
 * A single no-argument callback, onFollowHost, with no result.
 */
package com.bralefen.detail.watch.live.biz

interface LiveBizFollowHostListener {
    fun onFollowHost()
}
