package com.bralefen.bean.chat

import android.os.Parcel
import android.os.Parcelable

/**
 * Who sent the riddle of a riddle chat message (ChatRiddleBean.sender).
 */
class RiddleSender() : Parcelable {

    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RiddleSender> {
        override fun createFromParcel(parcel: Parcel): RiddleSender {
            return RiddleSender(parcel)
        }

        override fun newArray(size: Int): Array<RiddleSender?> {
            return arrayOfNulls(size)
        }
    }
}
