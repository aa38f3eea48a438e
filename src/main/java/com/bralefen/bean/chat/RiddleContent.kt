package com.bralefen.bean.chat

import android.os.Parcel
import android.os.Parcelable

/**
 * The riddle itself of a riddle chat message (ChatRiddleBean.content).
 */
class RiddleContent() : Parcelable {

    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RiddleContent> {
        override fun createFromParcel(parcel: Parcel): RiddleContent {
            return RiddleContent(parcel)
        }

        override fun newArray(size: Int): Array<RiddleContent?> {
            return arrayOfNulls(size)
        }
    }
}
