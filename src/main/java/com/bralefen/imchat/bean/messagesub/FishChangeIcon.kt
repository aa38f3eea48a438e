/*
 * Parcelable holder of three nullable strings, img, background and title, rebuilt through CREATOR
 * in the order writeToParcel uses.
 */
package com.bralefen.imchat.bean.messagesub

import android.os.Parcel
import android.os.Parcelable

class FishChangeIcon() : Parcelable {
    var img: String? = null
    var background: String? = null
    var title: String? = null

    /**
     * Reads back in the order writeToParcel writes.
     */
    constructor(parcel: Parcel) : this() {
        img = parcel.readString()
        background = parcel.readString()
        title = parcel.readString()
    }

    /**
     * The order here is img, background, title, and the Parcel constructor depends on it; a null
     * string is written and read back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(img)
        dest.writeString(background)
        dest.writeString(title)
    }

    /**
     * Returns 0 because the parcel carries only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcel looks up this CREATOR to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<FishChangeIcon> {
        override fun createFromParcel(parcel: Parcel): FishChangeIcon {
            return FishChangeIcon(parcel)
        }

        override fun newArray(size: Int): Array<FishChangeIcon?> {
            return arrayOfNulls(size)
        }
    }
}
