/*
 * Holds one captured frame: its timestamp in milliseconds and image URI.
 */
package com.bralefen.dynamicavatar.editor.staticavatar

import android.net.Uri

public data class StaticAvatarCandidate(
    public val timestampMs: Long,
    public val imageUri: Uri
)
