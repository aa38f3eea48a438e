/*
 * Parcelable model for a tile's corner badge: type, text and color strings plus two optional
 * counts. writeToParcel and the Parcel constructor must keep the same field order, because the
 * Parcel is read by position. The nested Type enum lists the string values meant for type.
 */
package com.bralefen.topic.model.category

import android.os.Parcel
import android.os.Parcelable

class TileCornerBean() : Parcelable {

    /**
     * 角标类型 [Type]
     */
    var type: String? = null
    var text: String? = null
    var color: String? = null
    var count_start: Int? = null
    var count_end: Int? = null

    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
        text = parcel.readString()
        color = parcel.readString()
        // readValue and writeValue keep a null count apart from 0, which readInt could not, so an
        // absent count stays null after the round trip.
        count_start = parcel.readValue(Int::class.java.classLoader) as? Int
        count_end = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(text)
        dest.writeString(color)
        dest.writeValue(count_start)
        dest.writeValue(count_end)
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<TileCornerBean> {
        override fun createFromParcel(parcel: Parcel): TileCornerBean {
            return TileCornerBean(parcel)
        }

        override fun newArray(size: Int): Array<TileCornerBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * 角标类型
     */
    enum class Type(val value: String) {
        /**
         * Each constant carries the lowercase string stored in type. The type field itself is a
         * plain String, so nothing in this class limits it to these values.
         */
        NO("no"), FIX("fix"), DOWN("down")
    }
}
