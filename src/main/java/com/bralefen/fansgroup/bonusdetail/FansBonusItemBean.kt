/*
 * Holds one fans-group bonus record and lets it be passed between Android components in a Parcel.
 * The parcel constructor reads the fields in exactly the order writeToParcel writes them, and
 * CREATOR rebuilds instances from that stream.
 */
package com.bralefen.fansgroup.bonusdetail

import android.os.Parcel
import android.os.Parcelable

class FansBonusItemBean() : Parcelable{

    var id: String? = null//主键
    var uid: String? = null//用户id
    var receive_date: String? = null
    var create_time: String? = null//创建时间
    var modify_time: String? = null//修改时间
    var club_id: String? = null//粉丝团id
    var anchor_uid: String? = null//主播id
    /**
     * Nullable even though it starts at 0; a null written here comes back as null.
     */
    var amount: Int? = 0
    var status: String? = null

    /**
     * Reads must match writeToParcel field for field, or every later field is shifted.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        uid = parcel.readString()
        receive_date = parcel.readString()
        create_time = parcel.readString()
        modify_time = parcel.readString()
        club_id = parcel.readString()
        anchor_uid = parcel.readString()
        // The safe cast yields null when the stored value was null or not an Int.
        amount = parcel.readValue(Int::class.java.classLoader) as? Int
        status = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(uid)
        parcel.writeString(receive_date)
        parcel.writeString(create_time)
        parcel.writeString(modify_time)
        parcel.writeString(club_id)
        parcel.writeString(anchor_uid)
        parcel.writeValue(amount)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable machinery can find it.
     */
    companion object CREATOR : Parcelable.Creator<FansBonusItemBean> {
        override fun createFromParcel(parcel: Parcel): FansBonusItemBean {
            return FansBonusItemBean(parcel)
        }

        override fun newArray(size: Int): Array<FansBonusItemBean?> {
            return arrayOfNulls(size)
        }
    }
}
