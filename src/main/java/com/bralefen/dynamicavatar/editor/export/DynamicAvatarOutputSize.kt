package com.bralefen.dynamicavatar.editor.export

/**
 * The size the edited avatar is written at: a square whose side is targetHeightPx pixels.
 */
data class DynamicAvatarOutputSize(
    val targetHeightPx: Int,
)
