/*
 * Mutable H5Call click event with an addData flag and a nullable clickId, whose equality and hash
 * use both fields.
 */
package com.bralefen.detail.watch.live.biz.h5.event

class H5OnPLayoutClickEvent protected constructor() : H5Call() {

    var addData: Boolean = false
    var clickId: String? = null

    /**
     * Equal only when addData and clickId both match, so two null clickIds compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is H5OnPLayoutClickEvent) return false

        if (addData != other.addData) return false
        if (clickId != other.clickId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = addData.hashCode()
        // A null clickId adds 0, so addData=false with clickId=null gives 1237*31 = 38347.
        result = 31 * result + (clickId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "H5OnPLayoutClickEvent(addData=$addData, id=$clickId)"
    }

}
