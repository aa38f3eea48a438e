/*
 * Role flags for a music room, all false by default.
 */
package com.bralefen.musicplayer.api

data class MusicRoomRoleState(
    val isRoleResolved: Boolean = false,
    val isHostRole: Boolean = false,
    val isZhubo: Boolean = false,
) {
    /**
     * Stays false until the role is resolved, so the default state never counts as audience.
     */
    val isAudience: Boolean
        get() = isRoleResolved && !isHostRole && !isZhubo
}
