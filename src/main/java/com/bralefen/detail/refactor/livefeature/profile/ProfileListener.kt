package com.bralefen.detail.refactor.livefeature.profile

import com.bralefen.bean.feed.LiveFeed

/** What a room's profile cards ask of the room (the card of a user who is live jumps there). */
interface ProfileListener {
    fun getLiveFeed(): LiveFeed?

    fun onJumpLiveClick(livingJumpId: String?, firstTab: String?, secondTab: String?)

    fun getRequestId(): String

    fun getWatchTime(): Long

    fun onAtUser(nickName: String?)

    /** A card's "close live" action on the user's room. */
    fun onCloseLive(roomId: String?, leaverId: String?, feedId: String?) {}

    /** A card's guard entry for [uid]. */
    fun showGuard(uid: String?) {}

    fun onProfileCardShow() {}

    fun onReportUser(uid: String?, name: String?) {}

    fun onProfileCardDismiss() {}
}
