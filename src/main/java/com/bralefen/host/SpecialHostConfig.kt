/*
 * Pairs a regex held in domain with an HttpHostConfig; hostRegix reports whether that pattern
 * matches anywhere in the input.
 */
package com.bralefen.host

import android.os.Parcel
import android.os.Parcelable

data class SpecialHostConfig(
    val domain: String? = null,
    var conf: HttpHostConfig? = null
) : Parcelable {
    fun hostRegix(input: String): Boolean =
        if (domain != null) {
            // Matches anywhere in the input, and the pattern is recompiled on each call.
            Regex(domain).containsMatchIn(input)
        } else {
            false
        }

    override fun describeContents(): Int = 0

    // Nothing is written to the parcel
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }
}
