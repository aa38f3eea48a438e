/*
 * Holds one resolved avatar display result, which the ViewModel copies into its flows.
 */
package com.bralefen.me.model

data class AvatarRefreshDisplayState(
    val staticAvatarUrl: String,
    val dynamicAvatarPreviewUrl: String,
    val showDynamicAvatarAudit: Boolean
)
