/*
 * Button data, a text label and a schema string, written to a Parcel in that order.
 */
package com.bralefen.imchat.bean.messagesub

import android.os.Parcel
import android.os.Parcelable

class RelationsShipUpdateBtn : Parcelable {
    var text: String? = null
    var schema: String? = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeString(schema)
    }

    override fun describeContents(): Int {
        return 0
    }
}
