/*
 * Parcelable model for a tile's subtitle: type, text and color strings plus optional min and max
 * bounds. The Parcel constructor reads in the same order writeToParcel writes, because the Parcel
 * is read by position. The nested Type enum holds the string values meant for type.
 */
package com.bralefen.topic.model.category

import android.os.Parcel
import android.os.Parcelable

class TileSubtitleBean() : Parcelable {

    /**
     * [Type]
     */
    var type: String? = null
    var text: String? = null
    var color: String? = null
    var min: Int? = null
    var max: Int? = null

    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
        text = parcel.readString()
        color = parcel.readString()
        // min and max go through writeValue and readValue, so a missing bound stays null instead
        // of becoming 0.
        min = parcel.readValue(Int::class.java.classLoader) as? Int
        max = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(text)
        dest.writeString(color)
        dest.writeValue(min)
        dest.writeValue(max)
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<TileSubtitleBean> {
        override fun createFromParcel(parcel: Parcel): TileSubtitleBean {
            return TileSubtitleBean(parcel)
        }

        override fun newArray(size: Int): Array<TileSubtitleBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * 副标题类型
     */
    enum class Type(val value: String) {
        /**
         * The type field is a plain String holding one of these lowercase values; assigning any
         * other string is not rejected here.
         */
        NO("no"), FIX("fix"), DYNAMIC("dynamic")
    }
}
