package com.bralefen.proom

/**
 * The caller of a public-room link apply, told when the user backs out of the apply before it is
 * sent. (Written from another list with what the link manager needs.)
 */
interface ProomLinkInterface {
    fun cancel()
}
