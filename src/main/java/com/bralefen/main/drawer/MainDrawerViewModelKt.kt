/*
 * Maps a network watch-history entry to a drawer recent item, or returns null when the user has no
 * uid. A non-empty public-room avatar and name win over the user's, otherwise empty strings are
 * used.
 */
package com.bralefen.main.drawer

import com.bralefen.composeui.main.drawer.DrawerRecentBean
import com.bralefen.profile.watchhistory.helper.WatchHistoryNetBean

fun WatchHistoryNetBean.toRecentBean(): DrawerRecentBean? {
    val id = user?.uid ?: return null
    "uid:${user?.uid},name:${user?.verifiedName},avatar:${user?.avatar}".log()
    return DrawerRecentBean(
        publicRoom?.avatar?.takeIf { it.isNotEmpty() } ?: user?.avatar ?: "",
        publicRoom?.prname?.takeIf { it.isNotEmpty() } ?: user?.verifiedName ?: "",
        id,
        living?.firstOrNull()?.toString(),
    )
}
