/*
 * Who owns a drag: still undecided, the public chat list, or an enclosing view.
 */
package com.bralefen.detail.watch.live.biz.gradual

internal enum class PublicChatGestureOwner {
    PENDING,
    PUBLIC_CHAT,
    ANCESTOR
}
