package com.bralefen.bean.chat

import android.os.Parcel
import android.os.Parcelable

/**
 * The anchor whose room a riddle chat message belongs to (ChatRiddleBean.author).
 */
class RiddleAuthor() : Parcelable {

    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RiddleAuthor> {
        override fun createFromParcel(parcel: Parcel): RiddleAuthor {
            return RiddleAuthor(parcel)
        }

        override fun newArray(size: Int): Array<RiddleAuthor?> {
            return arrayOfNulls(size)
        }
    }
}
