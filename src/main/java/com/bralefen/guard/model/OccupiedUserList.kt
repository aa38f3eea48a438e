/*
 * Groups occupied users into list, currentAuthor and otherAuthor, each made of OccupiedUserBean
 * items. Only currentAuthor and otherAuthor are parcelled, in that order, so after unparcelling
 * list is an empty ArrayList.
 */
package com.bralefen.guard.model

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean

class OccupiedUserList() : BaseBean() {

    var list: List<OccupiedUserBean> = ArrayList()
    var currentAuthor: List<OccupiedUserBean>? = null
    var otherAuthor: List<OccupiedUserBean>? = null

    constructor(source: Parcel) : this() {
        // createTypedArrayList returns null when a null list was written, so both nullable fields
        // keep their null state.
        currentAuthor = source.createTypedArrayList(OccupiedUserBean.CREATOR)
        otherAuthor = source.createTypedArrayList(OccupiedUserBean.CREATOR)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeTypedList(currentAuthor)
        dest.writeTypedList(otherAuthor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OccupiedUserList> {
        override fun createFromParcel(source: Parcel): OccupiedUserList {
            return OccupiedUserList(source)
        }

        override fun newArray(size: Int): Array<OccupiedUserList?> {
            return arrayOfNulls(size)
        }
    }
}
