/*
 * Builds the request parameter map for the work feed service from a count, an optional offset and
 * an optional uid, and compares instances by those three constructor values.
 */
package com.bralefen.home.channels.hot

import com.bralefen.kotlin.Params

class WorkFeedServiceParams(
    private val num: String,
    private val offset: String?,
    private val uid: String?
) : Params() {

    init {
        map["num"] = num
        // A null uid is still sent under the uid key, as an empty value.
        map["uid"] = uid ?: ""
        // Offset is added only when it is neither null nor empty, so a first-page request carries
        // no offset key.
        offset?.takeIf { it.isNotEmpty() }?.run {
            map["offset"] = this
        }
    }

    override fun toString(): String {
        return "WorkFeedServiceParams(num=$num, offset=$offset, uid=$uid)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WorkFeedServiceParams) return false

        if (num != other.num) return false
        if (offset != other.offset) return false
        if (uid != other.uid) return false

        return true
    }

    override fun hashCode(): Int {
        var result = num.hashCode()
        result = 31 * result + (offset?.hashCode() ?: 0)
        result = 31 * result + (uid?.hashCode() ?: 0)
        return result
    }
}
