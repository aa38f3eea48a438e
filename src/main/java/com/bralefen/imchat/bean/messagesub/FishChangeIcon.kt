package com.bralefen.imchat.bean.messagesub

import android.os.Parcel
import android.os.Parcelable

class FishChangeIcon : Parcelable {
    var img: String? = null
    var background: String? = null
    var title: String? = null

    /**
     * Writes img, background, then title; any reader must read back in this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(img)
        dest.writeString(background)
        dest.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }
}
