/*
 * The top of the parceled filter tree: FilterBean holds FilterItem, FilterItem holds Category, and
 * Category holds CategoryItem.
 */
package com.bralefen.detail.gift

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean

class FilterBean() : BaseBean(), Parcelable {

    var list: ArrayList<FilterItem>? = null

    /**
     * Only list is written and read, so it is the only field this class carries.
     */
    constructor(parcel: Parcel) : this() {
        list = parcel.createTypedArrayList(FilterItem.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(list)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FilterBean> {
        override fun createFromParcel(parcel: Parcel): FilterBean {
            return FilterBean(parcel)
        }

        override fun newArray(size: Int): Array<FilterBean?> {
            return arrayOfNulls(size)
        }
    }
}
