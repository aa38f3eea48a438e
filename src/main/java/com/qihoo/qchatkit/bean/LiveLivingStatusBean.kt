/*
 * Holds one live stream's status (a string id plus nullable exist and living flags) and carries it
 * across Android Parcels. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them, and the CREATOR companion rebuilds instances through that
 * constructor.
 */
package com.qihoo.qchatkit.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.bralefen.utils.NumberUtils
import com.lidroid.xutils.BaseBean

class LiveLivingStatusBean() : BaseBean() {
    var live_id: String? = ""
    var exist: Boolean? = false
    var living: Boolean? = false

    /**
     * A null living flag counts as not living.
     */
    fun isLiving(): Boolean {
        return living ?: false
    }

    /**
     * Gives -1 when live_id is null or empty. Otherwise it parses through NumberUtils.parseLongOr
     * with -1 as the fallback, so "123" gives 123.
     */
    fun getLiveId(): Long {
        val idStr = live_id
        if (!TextUtils.isEmpty(idStr)) {
            return NumberUtils.parseLongOr(idStr, -1L)
        }
        return -1L
    }

    constructor(parcel: Parcel) : this() {
        live_id = parcel.readString()
        // readValue can return null, and `as? Boolean` then leaves the flag null. The order here
        // must match writeToParcel.
        exist = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        living = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(live_id)
        parcel.writeValue(exist)
        parcel.writeValue(living)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiveLivingStatusBean> {
        override fun createFromParcel(parcel: Parcel): LiveLivingStatusBean {
            return LiveLivingStatusBean(parcel)
        }

        override fun newArray(size: Int): Array<LiveLivingStatusBean?> {
            return arrayOfNulls(size)
        }
    }

}
