/*
 * Ties a platform string to a list of FilterCategory and a list of wish strings, and parcels them
 * as platform, categories, wish; each category is written and rebuilt through FilterCategory's own
 * parcel code.
 */
package com.bralefen.giftnew.manager

import android.os.Parcel
import android.os.Parcelable

class FilterItem() : Parcelable {
    var wish: ArrayList<String>? = null
    var platform: String? = null
    var category: ArrayList<FilterCategory>? = null

    /**
     * Reads platform, category, then wish, mirroring writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        platform = parcel.readString()
        category = parcel.createTypedArrayList(FilterCategory)
        wish = parcel.createStringArrayList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(platform)
        parcel.writeTypedList(category)
        // writeStringList pairs with createStringArrayList in the constructor, so a null wish list
        // is read back as null.
        parcel.writeStringList(wish)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FilterItem> {
        override fun createFromParcel(parcel: Parcel): FilterItem {
            return FilterItem(parcel)
        }

        override fun newArray(size: Int): Array<FilterItem?> {
            return arrayOfNulls(size)
        }
    }
}
