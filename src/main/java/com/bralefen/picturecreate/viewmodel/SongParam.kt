/*
 * Carries the offset and count for a song-list request. Both are written as strings under "offset"
 * and "num" into the inherited map when the object is built.
 */
package com.bralefen.picturecreate.viewmodel

import com.bralefen.kotlin.Params

class SongParam constructor(
    private val offset: Int,
    private val num: Int
) : Params() {
    init {
        map["offset"] = offset.toString()
        map["num"] = num.toString()
    }

    /**
     * Equality and hash use only offset and num.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SongParam) return false

        if (offset != other.offset) return false
        if (num != other.num) return false

        return true
    }

    override fun hashCode(): Int {
        var result = offset
        result = 31 * result + num
        return result
    }

    override fun toString(): String {
        return "SongParam(offset=$offset, num=$num)"
    }


}
