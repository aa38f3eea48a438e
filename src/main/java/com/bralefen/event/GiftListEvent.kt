package com.bralefen.event

/** An event on the room's gift queues; [GiftListEventType.getClearType] empties them. */
class GiftListEvent(private val type: Int) {
    fun getType(): Int = type
}

object GiftListEventType {
    private const val CLEAR = 1

    @JvmStatic
    fun getClearType(): Int = CLEAR
}
