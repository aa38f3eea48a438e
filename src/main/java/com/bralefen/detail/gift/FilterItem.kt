/*
 * One platform's filter: a platform name and its gift categories, parceled as a string and then a
 * typed list.
 */
package com.bralefen.detail.gift

import android.os.Parcel
import android.os.Parcelable

class FilterItem() : Parcelable {
    //平台名称
    var platform : String? = null
    //礼物分类
    var category : ArrayList<Category>? = null

    /**
     * The read order must match writeToParcel: platform first, then category.
     */
    constructor(parcel: Parcel) : this() {
        platform = parcel.readString()
        category = parcel.createTypedArrayList(Category.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(platform)
        parcel.writeTypedList(category)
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
