package com.bralefen.proom.virtualview.event

/**
 * Where the page asks the room's user list to stand: the offset as the page gave it (l, t) and
 * the same offset in pixels (left, top).
 */
class UserListOffsetEvent(
    private val l: Double,
    private val t: Double,
    val left: Int,
    val top: Int
) {
    fun offsetX(): Double = l

    fun offsetY(): Double = t
}
