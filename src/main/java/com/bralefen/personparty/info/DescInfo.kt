/*
 * Pairs a nullable desc string with a nullable value string; writeToParcel writes neither field
 * into the Parcel.
 */
package com.bralefen.personparty.info

import android.os.Parcel
import android.os.Parcelable

data class DescInfo(
    val desc: String?,
    val value: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    // 不写入任何字段
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }
}
