/*
 * Holds a host's settings and counters: the host, an optional replacement, a rule, failure counts
 * with their thresholds, a save time, an expiry and a use flag.
 */
package com.bralefen.host

import android.os.Parcel
import android.os.Parcelable

data class HostConfig(
    val host: String,
    var replaceHost: String? = null,
    val rule: Rule?,
    var count: Int = 0,
    var saveTime: Long = 0,
    var expire: Long = 0,
    var fail_threshold: Int = 0,
    var stillCount: Int = 0,
    var still_fail_threshold: Int = 0,
    var use: Boolean = false
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lists every property except replaceHost.
     */
    override fun toString(): String {
        return "HostConfig(host='$host', rule=$rule, count=$count, saveTime=$saveTime, expire=$expire, fail_threshold=$fail_threshold, stillCount=$stillCount, still_fail_threshold=$still_fail_threshold, use=$use)"
    }

}
