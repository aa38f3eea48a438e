/*
 * Base Parcelable bean; describeContents reports zero and writeToParcel writes no data.
 */
package com.bralefen.newimchat.giftentrance.bean

import android.os.Parcel
import android.os.Parcelable

open class ImChatGiftEntranceBaseBean : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }
}
