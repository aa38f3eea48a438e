package com.bralefen.kotlin

import android.os.Parcel
import android.os.Parcelable

/**
 * A [Parcelable] written by hand in Kotlin: no file descriptors, so [describeContents] is 0, and
 * the class writes its own fields in [writeToParcel] (and gives its own CREATOR).
 */
interface KParcelable : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int)
}
