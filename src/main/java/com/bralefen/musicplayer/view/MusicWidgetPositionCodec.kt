/*
 * Converts positions to and from one "x,y" string for storage. Values that are not finite or are
 * negative are rejected both ways, so bad data reads back as null.
 */
package com.bralefen.musicplayer.view

internal object MusicWidgetPositionCodec {
    private const val SEPARATOR = ","

    fun encode(position: MusicWidgetPosition): String? {
        if (!position.isValid()) {
            return null
        }
        return "${position.x}$SEPARATOR${position.y}"
    }

    fun decode(value: String?): MusicWidgetPosition? {
        if (value.isNullOrBlank()) {
            return null
        }
        val parts = value.split(SEPARATOR)
        // Exactly two parts are required: "1.5,2" decodes, while "1,2,3" or "1" give null.
        if (parts.size != 2) {
            return null
        }
        val x = parts[0].toFloatOrNull() ?: return null
        val y = parts[1].toFloatOrNull() ?: return null
        return MusicWidgetPosition(x, y).takeIf { it.isValid() }
    }

    private fun MusicWidgetPosition.isValid(): Boolean {
        return x.isFinite() && y.isFinite() && x >= 0f && y >= 0f
    }
}
