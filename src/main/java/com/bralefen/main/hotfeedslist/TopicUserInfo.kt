package com.bralefen.main.hotfeedslist

/**
 * A user who takes part in the hot topics. [liveId] is above zero while the user is live.
 */
class TopicUserInfo {
    var userId: String? = null
    var nickname: String? = null
    var displayName: String? = null
    var avatar: String? = null
    var liveId: Long = 0
}
