/*
 * One gift entry in a Category: a gift id and an optional sort position within its subcategory.
 */
package com.bralefen.detail.gift

import android.os.Parcel
import android.os.Parcelable

class CategoryItem() : Parcelable {

    //礼物ID
    var giftid: String? = null

    //小类内的排序ID
    var sort: Int? = null

    constructor(parcel: Parcel) : this() {
        giftid = parcel.readString()
        // writeValue keeps a null sort apart from a number, and the as? cast brings null back as
        // null.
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
