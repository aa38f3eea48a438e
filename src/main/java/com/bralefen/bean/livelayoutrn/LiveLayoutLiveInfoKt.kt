/*
 * Builds a one-line readable string from a live entry's fields, leaving out pull_url.
 */
@file:JvmName("LiveLayoutLiveInfoKt")

package com.bralefen.bean.livelayoutrn

fun LiveLayoutLiveInfo.DyLiveInfo.simpleStr(): String {
    return "position:$position,livePos:$livePos,mute:$mute,link_room_id:$link_room_id,seatUid:$seatUid"
}
