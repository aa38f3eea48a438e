/*
 * Callbacks a host supplies so that live-room parts can open a user profile and read the common
 * event data, request id and watch time.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.AuchorBean
import com.bralefen.finder.event.LiveRoomCommonEventData

interface CommonCallBack {
    fun openUserProfile(
        uid: String,
        displayUid: String,
        username: String,
        livingJumpId: String,
        mUserBean: AuchorBean
    )

    fun getRoomCommonEvent(): LiveRoomCommonEventData?

    fun getRequestId(): String?

    fun getWatchTime(): Long
}
