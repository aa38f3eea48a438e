/*
 * Carries the keyword and paging offset for one anchor search request. Equality and hashCode both
 * cover these two fields, so requests with the same keyword and offset count as equal, and a null
 * offset hashes as 0.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import com.bralefen.kotlin.Params

class KnightAnchorSearchParams(private var keyword: String, private var offset: String?) :
    Params() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KnightAnchorSearchParams) return false

        if (keyword != other.keyword) return false
        if (offset != other.offset) return false

        return true
    }

    override fun hashCode(): Int {
        var result = keyword.hashCode()
        result = 31 * result + (offset?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "KnightAnchorSearchParams(keyword=$keyword, offset=$offset)"
    }
}
