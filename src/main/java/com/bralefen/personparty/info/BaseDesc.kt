/*
 * Holds a nullable list of DescInfo entries; writeToParcel writes none of it into the Parcel.
 */
package com.bralefen.personparty.info

import android.os.Parcel
import android.os.Parcelable

data class BaseDesc(
    val list: List<DescInfo>?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    // 不写入任何字段
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }
}
