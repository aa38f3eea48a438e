/*
 * Holds the URLs the resolver falls back to when user fields are blank; each defaults to empty.
 */
package com.bralefen.me.model

data class AvatarRefreshFallback(
    val staticAvatarUrl: String = "",
    val dynamicAvatarMp4Url: String = "",
    val currentStaticAvatarUrl: String = ""
)
