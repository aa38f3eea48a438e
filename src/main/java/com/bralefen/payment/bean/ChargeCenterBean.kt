/*
 * Holds seven nullable strings for a charge center entry: name, description, icon, link, a record
 * description and its link, and a key. As a data class it gets equality and copy.
 */
package com.bralefen.payment.bean

import android.os.Parcel
import android.os.Parcelable

data class ChargeCenterBean(
    var name: String?,
    var desc: String?,
    var icon: String?,
    var url: String?,
    var record_desc: String?,
    var record_url: String?,
    var key: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

}
