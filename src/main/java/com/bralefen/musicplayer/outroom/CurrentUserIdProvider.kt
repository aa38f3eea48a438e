/*
 * Single-method interface that supplies a user id string, which may be null.
 */
package com.bralefen.musicplayer.outroom

fun interface CurrentUserIdProvider {
    fun currentUserId(): String?
}
