/*
 * Parcelable model for one tile: a title, subtitle and corner, plus schema and bg strings. A
 * Parcel is read by position, so the Parcel constructor must read fields in exactly the order
 * writeToParcel writes them: bg, schema, then the three nested objects. CREATOR rebuilds instances
 * through that constructor.
 */
package com.bralefen.topic.model.category

import android.os.Parcel
import android.os.Parcelable

class TileBean() : Parcelable {
    var title: TileTitleBean? = null
    var schema: String? = null
    var subtitle: TileSubtitleBean? = null
    var corner: TileCornerBean? = null
    var bg: String? = null

    constructor(parcel: Parcel) : this() {
        // Reads start with bg, not title, to mirror writeToParcel; reordering either side alone
        // would put strings into the wrong fields.
        bg = parcel.readString()
        schema = parcel.readString()
        // A null nested bean written with writeParcelable comes back as null here.
        title = parcel.readParcelable(TileTitleBean::class.java.classLoader)
        subtitle = parcel.readParcelable(TileSubtitleBean::class.java.classLoader)
        corner = parcel.readParcelable(TileCornerBean::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(bg)
        dest.writeString(schema)
        dest.writeParcelable(title, flags)
        dest.writeParcelable(subtitle, flags)
        dest.writeParcelable(corner, flags)
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<TileBean> {
        override fun createFromParcel(parcel: Parcel): TileBean {
            return TileBean(parcel)
        }

        override fun newArray(size: Int): Array<TileBean?> {
            return arrayOfNulls(size)
        }
    }
}
