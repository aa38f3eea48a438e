package com.bralefen.profile.watchhistory.helper

import com.bralefen.bean.AuchorBean

/**
 * One watched anchor as the batch user info answer gives it when room info is asked for: the user,
 * the public room that the user holds (its avatar and name), and the lives that the user is on.
 */
data class WatchHistoryNetBean(
    val user: AuchorBean? = null,
    val publicRoom: PublicRoom? = null,
    val living: List<String>? = null,
) {
    data class PublicRoom(
        val avatar: String? = null,
        val prname: String? = null,
    )
}
