package com.bralefen.detail.watch.live

/** What a room message (Message.what) that the link-mic widget hands to the watch page asks for. */
object AuchorOperateLiveTypeConstant {
    /** obj is the new top offset of the room's content (Double). */
    const val OPERATE_TYPE_TOP_OFFSET_CHANGE = 1

    /** arg1 is 1 while a dialog is open over the room. */
    const val OPERATE_TYPE_DIALOG_SHOW = 2

    /** obj is the LiveRoomCommonEventData of an H5 event. */
    const val OPERATE_TYPE_H5_COMMON_EVENT = 3

    /** The virtual (AR) background changed. */
    const val OPERATE_TYPE_AR_BG_CHANGE = 4
}
