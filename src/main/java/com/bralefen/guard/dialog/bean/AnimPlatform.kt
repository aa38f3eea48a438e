/*
 * Wraps one optional AnimSource for sending through a Parcel: writeToParcel nests it as a
 * parcelable, and the Parcel constructor, called by CREATOR, reads it back.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

class AnimPlatform() : Parcelable {
    var android: AnimSource? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(android, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        // AnimSource's class loader is needed to rebuild the nested object; if android was null
        // when written, it comes back null.
        android = parcel.readParcelable(AnimSource::class.java.classLoader)
    }

    companion object CREATOR : Parcelable.Creator<AnimPlatform> {
        override fun createFromParcel(parcel: Parcel): AnimPlatform {
            return AnimPlatform(parcel)
        }

        override fun newArray(size: Int): Array<AnimPlatform?> {
            return arrayOfNulls(size)
        }
    }
}
