/*
 * Sticker content counts as active only when it is active and not locked.
 */
package com.bralefen.detail.watch.live.biz

/** `LiveBizFragment.handleSticker` 内合并两个状态的函数。 */
internal object StickerActiveCombiner {
    fun combine(stickerActive: Boolean, stickerLocked: Boolean): Boolean =
        stickerActive && !stickerLocked
}
