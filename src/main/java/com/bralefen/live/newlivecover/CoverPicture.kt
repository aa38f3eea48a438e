/*
 * Holds one selectable cover image for the cover list by wrapping a CoverDetail together with its
 * checked and check-all flags. Equality, hashing and toString use only pic, isChecked and
 * isCheckAll, so two items whose scroll offset or selected index differ still compare equal.
 */
package com.bralefen.live.newlivecover

data class CoverPicture(val pic: CoverDetail,
                        override val isChecked: Boolean = false,
                        override val isCheckAll: Boolean = false) :
        CoverItem(isChecked, isCheckAll) {

    /**
     * Declared in the body rather than the constructor, so a data-class copy() starts again at 0.
     */
    private var scrollOffset = 0

    private var selectedIndex = 0

    fun setScrollOffset(scrollOffset: Int) {
        this.scrollOffset = scrollOffset
    }

    fun setSelectedIndex(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoverPicture) return false

        if (pic != other.pic) return false
        if (isChecked != other.isChecked) return false
        if (isCheckAll != other.isCheckAll) return false

        return true
    }

    override fun hashCode(): Int {
        var result = pic.hashCode()
        result = 31 * result + isChecked.hashCode()
        result = 31 * result + isCheckAll.hashCode()
        return result
    }

    override fun toString(): String {
        return "CoverPicture(pic=$pic, isChecked=$isChecked, isCheckAll=$isCheckAll)"
    }
}
