/*
 * Value type for a rectangle given as position and size, with equality and hashing over all four
 * numbers.
 */
package com.bralefen.h5plugin.info

class NativeViewItemFrameInfo(val x: Int, val y: Int, val width: Int, val height: Int)  {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact runtime classes, so only another instance of this class can be equal.
        if (javaClass != other?.javaClass) return false

        other as NativeViewItemFrameInfo

        if (x != other.x) return false
        if (y != other.y) return false
        if (width != other.width) return false
        if (height != other.height) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the four values with multiplier 31; for x=1, y=2, width=3, height=4 it gives 1,
        // 33, 1026, then 31810, and large values wrap on Int overflow.
        var result = x.hashCode()
        result = 31 * result + y.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        return result
    }

    override fun toString(): String {
        return "NativeViewItemFrameInfo(x=$x, y=$y, w=$width, h=$height)"
    }
}
