/*
 * Holds whether a user is a card member, plus optional display fields, tagged with the origin of
 * the data (Unknown by default).
 */
package com.bralefen.jiaoyoucard.api.model

data class JiaoyouCardSnapshot(
    val isMember: Boolean,
    val expireText: String? = null,
    val badgeIconUrl: String? = null,
    val privilegeCardImageUrl: String? = null,
    val nicknameColor: String? = null,
    val privilegePageUrl: String? = null,
    val source: JiaoyouCardSnapshotSource = JiaoyouCardSnapshotSource.Unknown
)
