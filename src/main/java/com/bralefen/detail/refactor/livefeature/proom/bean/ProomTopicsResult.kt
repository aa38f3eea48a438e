/*
 * Holds one page of topics plus paging state, an offset and a more flag. Parcelling writes offset
 * and then more, so a rebuilt result comes back with its list unset.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

import java.util.ArrayList

class ProomTopicsResult: BaseBean {
    var list: ArrayList<ProomTopicBean>? = null
    var offset: Int = 0
    var more: Boolean = false

    constructor()

    // The list is not written to the parcel; only paging state is kept.
    constructor(parcel: Parcel) : this() {
        offset = parcel.readInt()
        // The more flag travels as a byte, 1 when true and 0 when false, and any nonzero byte
        // reads back as true.
        more = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(offset)
        parcel.writeByte(if (more) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProomTopicsResult> {
        override fun createFromParcel(parcel: Parcel): ProomTopicsResult {
            return ProomTopicsResult(parcel)
        }

        override fun newArray(size: Int): Array<ProomTopicsResult?> {
            return arrayOfNulls(size)
        }
    }
}
