package com.bralefen.detail.watch.live.biz

/** A screen that hosts the live room and blocks its PAG animations while it shows its own. */
interface FragmentCallback {
    fun handlePagBlock(fragment: LiveBizFragment)
}
