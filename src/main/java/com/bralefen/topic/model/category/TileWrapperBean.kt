/*
 * Parcelable group of tiles, with a numeric type, a layout string and the list of TileBean items.
 * writeToParcel and the Parcel constructor use the same field order. The list goes through
 * TileBean.CREATOR, so every tile is flattened and rebuilt with TileBean's own Parcel methods.
 */
package com.bralefen.topic.model.category

import android.os.Parcel
import android.os.Parcelable

class TileWrapperBean() : Parcelable {
    var type: Int? = null
    var layout: String? = null
    var tilesList: List<TileBean>? = null

    constructor(parcel: Parcel) : this() {
        // type is a nullable Int, so writeValue and readValue are used to keep null distinct from
        // 0.
        type = parcel.readValue(Int::class.java.classLoader) as? Int
        layout = parcel.readString()
        // This pairs with writeTypedList. A null list is written as a marker and comes back as
        // null here, not as an empty list.
        tilesList = parcel.createTypedArrayList(TileBean.CREATOR)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(type)
        dest.writeString(layout)
        dest.writeTypedList(tilesList)
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<TileWrapperBean> {
        override fun createFromParcel(parcel: Parcel): TileWrapperBean {
            return TileWrapperBean(parcel)
        }

        override fun newArray(size: Int): Array<TileWrapperBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each constant wraps its own letter as its string value.
     */
    enum class Layout(val value: String) {
        A("A"), B("B"), C("C"), D("D")
    }

}
