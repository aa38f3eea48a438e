package com.bralefen.dylayout

/**
 * What the render views of every dynamic layout share: the counter that numbers media render
 * views (each takes the next value as its render id).
 */
object DyRender {
    @JvmField
    var IncrementId: Int = 0
}
