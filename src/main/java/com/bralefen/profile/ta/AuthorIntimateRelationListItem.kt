/*
 * Nullable data for one relation list entry: colors, relation name and related user.
 */
package com.bralefen.profile.ta

import androidx.annotation.Keep

@Keep
data class AuthorIntimateRelationListItem(
    val borderColor: String?,
    val backgroundColor: String?,
    val relationName: String?,
    val userInfo: RelationUserInfo?
)
