/*
 * Carries a gift id and an optional sort value across a Parcel; the parcel constructor must read
 * giftid then sort, the same order in which writeToParcel writes them.
 */
package com.bralefen.giftnew.manager

import android.os.Parcel
import android.os.Parcelable

class CategoryItem() : Parcelable {
    var giftid: String? = null
    var sort: Int? = null

    constructor(parcel: Parcel) : this() {
        giftid = parcel.readString()
        // A null sort round-trips as null because writeValue stores a type tag with the value, and
        // the as? cast yields null for anything that is not an Int.
        sort = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(giftid)
        parcel.writeValue(sort)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryItem> {
        override fun createFromParcel(parcel: Parcel): CategoryItem {
            return CategoryItem(parcel)
        }

        override fun newArray(size: Int): Array<CategoryItem?> {
            return arrayOfNulls(size)
        }
    }
}
