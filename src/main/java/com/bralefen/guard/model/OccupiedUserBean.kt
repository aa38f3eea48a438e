/*
 * A parcelable user record with avatar, nickname, uid, live id, level, heat values and expiry
 * times, built on BaseBean. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. type and localExpireTime are not written, so a copy rebuilt from a
 * parcel has both at 0.
 */
package com.bralefen.guard.model

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean

class OccupiedUserBean(var type: Int = 0) : BaseBean() {

    var avatar = ""
    var expireTime = 0L
    var hot = 0L
    var currentHeat = 0L
    var level = 0
    var liveId = ""
    var localExpireTime = 0L
    var nickname = ""
    var uid = ""

    constructor(source: Parcel) : this() {
        // Throws if the parcel holds a null string here, so every string field must be non-null
        // when written.
        avatar = source.readString()!!
        expireTime = source.readLong()
        hot = source.readLong()
        currentHeat = source.readLong()
        level = source.readInt()
        liveId = source.readString()!!
        nickname = source.readString()!!
        uid = source.readString()!!
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(avatar)
        dest.writeLong(expireTime)
        dest.writeLong(hot)
        dest.writeLong(currentHeat)
        dest.writeInt(level)
        dest.writeString(liveId)
        dest.writeString(nickname)
        dest.writeString(uid)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Parcelable lookup and createTypedArrayList can find it as the class's
     * static creator.
     */
    companion object CREATOR : Parcelable.Creator<OccupiedUserBean> {
        override fun createFromParcel(source: Parcel): OccupiedUserBean {
            return OccupiedUserBean(source)
        }

        override fun newArray(size: Int): Array<OccupiedUserBean?> {
            return arrayOfNulls(size)
        }
    }
}
