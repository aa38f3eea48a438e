package com.bralefen.push

/**
 * Groups of room chat types (BaseChat.type) that the watch screen's flows pick out of the room's
 * chat stream.
 */
object ChatState {

    /** Types that ChatFactory builds as ChatActiveNotice (activity notices). */
    @JvmField
    val CHAT_ACTIVITY_NOTICE_TYPES: Set<Int> = setOf(123, 131, 256, 257, 399)

    /** Types that the top bar of the watch screen acts on (LiveBizTopFragment.onChatMessage). */
    @JvmField
    val UPDATE_TOP_LAYOUT_TYPES: Set<Int> = setOf(250, 279, 280, 282, 290, 355, 356)

    /** Types that the subscript (activity corner) of the watch screen handles. */
    @JvmField
    val WATCH_SUBSCRIPT_TYPES: Set<Int> = setOf(265, 269, 270, 413)
}
