/*
 * Holds one from/to string pair used as a rule.
 */
package com.bralefen.host

import android.os.Parcel
import android.os.Parcelable

data class Rule(
    val from: String? = null,
    val to: String? = null
) : Parcelable {
    override fun toString(): String {
        // A null field prints as 'null' inside the quotes, just like literal text.
        return "Rule(from='$from', to='$to')"
    }

    override fun describeContents(): Int = 0

    // Nothing is written to the parcel
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }
}
