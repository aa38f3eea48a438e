/*
 * Groups the four riddle parts and moves them through a Parcel as nested Parcelables.
 * writeToParcel writes audience, sender, author and content in that order, and the Parcel
 * constructor must read them in the same order, each with its own class's loader. A null part is
 * written as null and read back as null.
 */
package com.bralefen.bean.chat

import android.os.Parcel
import android.os.Parcelable

class ChatRiddleBean() : Parcelable {
    var audience: RiddleAudience? = null
    var sender: RiddleSender? = null
    var author: RiddleAuthor? = null
    var content: RiddleContent? = null

    constructor(parcel: Parcel) : this() {
        audience = parcel.readParcelable(RiddleAudience::class.java.classLoader)
        sender = parcel.readParcelable(RiddleSender::class.java.classLoader)
        author = parcel.readParcelable(RiddleAuthor::class.java.classLoader)
        content = parcel.readParcelable(RiddleContent::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(audience, flags)
        parcel.writeParcelable(sender, flags)
        parcel.writeParcelable(author, flags)
        parcel.writeParcelable(content, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatRiddleBean> {
        override fun createFromParcel(parcel: Parcel): ChatRiddleBean {
            return ChatRiddleBean(parcel)
        }

        override fun newArray(size: Int): Array<ChatRiddleBean?> {
            return arrayOfNulls(size)
        }
    }
}
