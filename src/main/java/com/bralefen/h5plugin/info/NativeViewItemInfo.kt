/*
 * Value type for one item made of a key, a url, a click-disable flag and its frame, compared and
 * hashed field by field.
 */
package com.bralefen.h5plugin.info

class NativeViewItemInfo(val key: String,
                         val url: String,
                         val disableClick: Boolean,
                         val frame: NativeViewItemFrameInfo) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NativeViewItemInfo) return false

        if (key != other.key) return false
        if (url != other.url) return false
        if (disableClick != other.disableClick) return false
        // Uses the frame's own equals, which compares all four coordinates.
        if (frame != other.frame) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the four field hashes with multiplier 31 in declaration order; disableClick adds
        // 1231 for true or 1237 for false, so items that differ only in that flag hash
        // differently.
        var result = key.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + disableClick.hashCode()
        result = 31 * result + frame.hashCode()
        return result
    }

    /**
     * Includes the frame's own string form, so the output shows the full rectangle.
     */
    override fun toString(): String {
        return "NativeViewItemInfo(key=$key, url=$url, disableClick=$disableClick, frame=$frame)"
    }


}
