/*
 * A parcelable gift category: an id with lists of CategoryItem added to it and removed from it.
 * FilterItem carries it in typed lists.
 */
package com.bralefen.detail.gift

import android.os.Parcel
import android.os.Parcelable

class Category() : Parcelable {

    var category_id: String? = null

    var add: ArrayList<CategoryItem>? = null//新增礼物ID

    var reduce: ArrayList<CategoryItem>? = null//减少礼物ID

    /**
     * Fields must be read in the order writeToParcel writes them: id, add, reduce. A null list is
     * written as null and read back as null.
     */
    constructor(parcel: Parcel) : this() {
        category_id = parcel.readString()
        add = parcel.createTypedArrayList(CategoryItem.CREATOR)
        reduce = parcel.createTypedArrayList(CategoryItem.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(category_id)
        parcel.writeTypedList(add)
        parcel.writeTypedList(reduce)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Category> {
        override fun createFromParcel(parcel: Parcel): Category {
            return Category(parcel)
        }

        override fun newArray(size: Int): Array<Category?> {
            return arrayOfNulls(size)
        }
    }
}
