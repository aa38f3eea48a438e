/*
 * Holds the display data for one feed grid cell and works out which corner overlays to show. The
 * cover mask, the left-corner image and the left-corner text above form a priority chain: a
 * non-blank mask hides both the image and that text, and a non-blank image hides the text. The
 * second text above is shown or hidden on its own. equals, hashCode and toString are written by
 * hand and cover all eleven constructor properties, including the private id.
 */
package com.bralefen.feed.stagged

import android.view.View

class FeedGridViewClass(
        val cover: String,
        val coverMask: String?,
        val rtopText: String,
        val rightCornerText: CharSequence,
        val leftCornerText: CharSequence,
        val leftCornerImage: String?,
        val leftCornerTextAbove: String?,
        val leftCornerTextAbove1: String?,
        private val id: String?,
        val width: Int,
        val height: Int
) {

    /**
     * GONE when coverMask is null, empty or only whitespace; VISIBLE otherwise.
     */
    val coverMaskVisibility: Int
        get() {
            return if (coverMask.isNullOrBlank()) View.GONE else View.VISIBLE
        }

    /**
     * Visible only when the mask is hidden and the image string is non-blank. For example, mask
     * "m" with image "i" gives GONE, and a null mask with image "i" gives VISIBLE.
     */
    val leftCornerImageVisibility: Int
        get() {
            return if (coverMaskVisibility == View.GONE) {
                if (!leftCornerImage.isNullOrBlank()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            } else {
                View.GONE
            }
        }

    val leftCornerTextAbove1Visibility: Int
        get() {
            return if (leftCornerTextAbove1.isNullOrBlank()) View.GONE else View.VISIBLE
        }

    /**
     * Shown only when neither the mask nor the image is visible and the text is non-blank. Each
     * read re-evaluates both earlier getters.
     */
    val leftCornerTextAboveVisibility: Int
        get() {
            return if (coverMaskVisibility == View.GONE && leftCornerImageVisibility == View.GONE) {
                if (!leftCornerTextAbove.isNullOrBlank()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            } else {
                View.GONE
            }
        }

    /**
     * Two instances with the same id but any other differing field are unequal. The CharSequence
     * fields use their own equals, so a String never equals a different CharSequence type even
     * when the characters match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeedGridViewClass) return false

        if (cover != other.cover) return false
        if (coverMask != other.coverMask) return false
        if (rtopText != other.rtopText) return false
        if (rightCornerText != other.rightCornerText) return false
        if (leftCornerText != other.leftCornerText) return false
        if (leftCornerImage != other.leftCornerImage) return false
        if (leftCornerTextAbove != other.leftCornerTextAbove) return false
        if (leftCornerTextAbove1 != other.leftCornerTextAbove1) return false
        if (id != other.id) return false
        if (width != other.width) return false
        if (height != other.height) return false
        return true
    }

    /**
     * Folds the fields in the same order as equals, multiplying by 31 at each step; a null field
     * adds 0.
     */
    override fun hashCode(): Int {
        var result = cover.hashCode()
        result = 31 * result + (coverMask?.hashCode() ?: 0)
        result = 31 * result + rtopText.hashCode()
        result = 31 * result + rightCornerText.hashCode()
        result = 31 * result + leftCornerText.hashCode()
        result = 31 * result + (leftCornerImage?.hashCode() ?: 0)
        result = 31 * result + (leftCornerTextAbove?.hashCode() ?: 0)
        result = 31 * result + (leftCornerTextAbove1?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + width
        result = 31 * result + height
        return result
    }

    override fun toString(): String {
        return "FeedGridViewClass(cover=$cover, coverMask=$coverMask, rtopText=$rtopText, rightCornerText=$rightCornerText, leftCornerText=$leftCornerText, leftCornerImage=$leftCornerImage, leftCornerTextAbove=$leftCornerTextAbove, leftCornerTextAbove1=$leftCornerTextAbove1, id=$id, width=$width, height=$height)"
    }


}
