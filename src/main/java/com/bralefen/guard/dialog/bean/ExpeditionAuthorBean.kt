/*
 * Holds one entry's watching count, uid, avatar, current heat, charm level, liveId, nickname and
 * an integer status, plus optional DefendInfo for that entry.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

class ExpeditionAuthorBean : Parcelable {

    var watching: Long = 0

    var uid: String? = null
    var avatar: String? = null
    var currentHeat: Long = 0
    var charmLevel: Int = 0
    var liveId: String? = null
    var nickname: String? = null
    var status: Int = 0
    var defendInfo: DefendInfo? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

    }
}
