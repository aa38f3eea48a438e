/*
 * Holds a related user's avatar, nickname and uid; @Keep protects it from shrinking.
 */
package com.bralefen.profile.ta

import androidx.annotation.Keep

@Keep
data class RelationUserInfo(
    val avatar: String?,
    val nickname: String?,
    val uid: Int?
)
