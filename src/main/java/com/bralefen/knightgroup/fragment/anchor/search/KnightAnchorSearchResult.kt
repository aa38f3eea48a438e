/*
 * Holds one page of search hits, the offset to ask for the next page, and whether more results
 * remain. Equality compares the list element by element, plus offset and more, and hashCode
 * combines the same three fields with a factor of 31.
 */
package com.bralefen.knightgroup.fragment.anchor.search

class KnightAnchorSearchResult(
    val anchors: List<SealedAnchorSearch>, val offset: String,
    val more: Boolean
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KnightAnchorSearchResult) return false

        if (anchors != other.anchors) return false
        if (offset != other.offset) return false
        if (more != other.more) return false

        return true
    }

    override fun hashCode(): Int {
        var result = anchors.hashCode()
        result = 31 * result + offset.hashCode()
        result = 31 * result + more.hashCode()
        return result
    }

    override fun toString(): String {
        return "KnightAnchorSearchResult(anchors=$anchors, offset=$offset, more=$more)"
    }


}
