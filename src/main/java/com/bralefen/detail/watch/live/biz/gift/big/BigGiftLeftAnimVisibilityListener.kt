/*
 * Callback interface that receives a visibility flag whenever visibility changes.
 */
package com.bralefen.detail.watch.live.biz.gift.big

interface BigGiftLeftAnimVisibilityListener {
    fun onVisibilityChanged(visible: Boolean)
}
