/*
 * Dispatcher payload carrying room id, uid, avatar and uuid, all nullable.
 */
package com.bralefen.base.rn.event

import androidx.annotation.Keep

@Keep
data class RnShowMiniEvent(
    val roomId: String?,
    val uid: String?,
    val avatar: String?,
    val uuid: String?
)
