/*
 * Describes one filter category by id with three CategoryItem lists, add, reduce and wish, and
 * parcels them as the id followed by the three typed lists in a fixed order that the constructor
 * reads back one for one.
 */
package com.bralefen.giftnew.manager

import android.os.Parcel
import android.os.Parcelable

class FilterCategory() : Parcelable {
    var category_id: String? = null
    var add: ArrayList<CategoryItem>? = null
    var reduce: ArrayList<CategoryItem>? = null
    var wish: ArrayList<CategoryItem>? = null

    constructor(parcel: Parcel) : this() {
        category_id = parcel.readString()
        // createTypedArrayList rebuilds entries through CategoryItem's CREATOR; a list written as
        // null comes back null rather than empty, so users of add, reduce and wish must allow
        // null.
        add = parcel.createTypedArrayList(CategoryItem)
        reduce = parcel.createTypedArrayList(CategoryItem)
        wish = parcel.createTypedArrayList(CategoryItem)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(category_id)
        parcel.writeTypedList(add)
        parcel.writeTypedList(reduce)
        parcel.writeTypedList(wish)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FilterCategory> {
        override fun createFromParcel(parcel: Parcel): FilterCategory {
            return FilterCategory(parcel)
        }

        override fun newArray(size: Int): Array<FilterCategory?> {
            return arrayOfNulls(size)
        }
    }
}
