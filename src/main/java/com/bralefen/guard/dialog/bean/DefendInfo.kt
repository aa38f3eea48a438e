/*
 * Describes a defender by level text, nickname, defendUid and avatar, with an isMystery flag that
 * defaults to false.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

class DefendInfo : Parcelable {

    var levelStr: String? = null

    var nickname: String? = null
    var defendUid: String? = null
    var avatar: String? = null
    var isMystery: Boolean = false

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

    }

}
