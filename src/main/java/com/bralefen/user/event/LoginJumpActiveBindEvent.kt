/*
 * Parcelable event with no fields, so writing it to a parcel stores nothing and it reports no
 * special contents.
 */
package com.bralefen.user.event

import android.os.Parcel
import android.os.Parcelable

class LoginJumpActiveBindEvent : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // No state to write.
    }
}
