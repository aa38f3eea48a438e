package com.bralefen.bean.chat

import android.os.Parcel
import android.os.Parcelable

/**
 * The riddle itself of a riddle chat message (ChatRiddleBean.content).
 */
class RiddleContent() : Parcelable {
    /** The words of the riddle text that are drawn in their own colour. */
    var attributeTexts: ArrayList<RiddleTextAttr>? = null

    constructor(parcel: Parcel) : this() {
        attributeTexts = parcel.createTypedArrayList(RiddleTextAttr.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(attributeTexts)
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
