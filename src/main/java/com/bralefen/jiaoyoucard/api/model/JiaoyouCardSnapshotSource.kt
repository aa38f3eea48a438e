/*
 * Names where a card snapshot was read from, with Unknown as the fallback origin.
 */
package com.bralefen.jiaoyoucard.api.model

enum class JiaoyouCardSnapshotSource {
    CurrentUserCache,
    UserProfile,
    ChatUserStatus,
    Unknown
}
