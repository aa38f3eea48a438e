package com.bralefen.detail.watch.live

/**
 * The when has no else branch, so adding a BusinessState value breaks compilation here until both
 * helpers handle it.
 */
fun BusinessState.isPreOrNormal() = when (this) {
    BusinessState.NOT_READY -> false
    BusinessState.PRE -> true
    BusinessState.NORMAL -> true
}

fun BusinessState.isNormal() = when (this) {
    BusinessState.NOT_READY -> false
    BusinessState.PRE -> false
    BusinessState.NORMAL -> true
}
