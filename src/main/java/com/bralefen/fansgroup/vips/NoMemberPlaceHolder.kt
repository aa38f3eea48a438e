/*
 * A slot the user may join but has not joined yet. It is made Parcelable by writing only its name.
 */
package com.bralefen.fansgroup.vips

import android.os.Parcel
import android.os.Parcelable

/**
 * 可以成为群成员，但是还没有成为
 */
data class NoMemberPlaceHolder(override val name: String) :
    AbstractVipMember(name), Parcelable {

    /**
     * Reads back the single string that writeToParcel wrote; a null name throws here.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NoMemberPlaceHolder> {
        override fun createFromParcel(parcel: Parcel): NoMemberPlaceHolder {
            return NoMemberPlaceHolder(parcel)
        }

        override fun newArray(size: Int): Array<NoMemberPlaceHolder?> {
            return arrayOfNulls(size)
        }
    }
}
