/*
 * Task data for one external gift bar entry, such as the gift id and icon, usable count, cool-down
 * times, step, status and odds, passed between components as a Parcelable. isShowStatus turns
 * status into a yes/no check against STATUS_SHOW.
 */
package com.bralefen.detail.refactor.livefeature.actionbar.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class ExternalGiftSequenceTaskBean():BaseBean() {
    var giftId: String?=""
    var icon: String?=""
    var usableNum: Int=0
    var initCoolTime: Int=0
    var step: Int=0
    var coolTime: Int=0
    var status: Int=0
    var giftName: String?=""
    var odds: Float=0f

    /**
     * True only when status is exactly STATUS_SHOW (1); the default 0 reads as false.
     */
    val isShowStatus:Boolean
    get() = status== STATUS_SHOW

    /**
     * Reads the nine fields in the same order writeToParcel writes them, including the ints and
     * the float, so the two methods must change together.
     */
    constructor(parcel: Parcel) : this() {
        giftId = parcel.readString()
        icon = parcel.readString()
        usableNum = parcel.readInt()
        initCoolTime = parcel.readInt()
        step = parcel.readInt()
        coolTime = parcel.readInt()
        status = parcel.readInt()
        giftName = parcel.readString()
        odds = parcel.readFloat()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(giftId)
        parcel.writeString(icon)
        parcel.writeInt(usableNum)
        parcel.writeInt(initCoolTime)
        parcel.writeInt(step)
        parcel.writeInt(coolTime)
        parcel.writeInt(status)
        parcel.writeString(giftName)
        parcel.writeFloat(odds)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExternalGiftSequenceTaskBean> {
        override fun createFromParcel(parcel: Parcel): ExternalGiftSequenceTaskBean {
            return ExternalGiftSequenceTaskBean(parcel)
        }

        override fun newArray(size: Int): Array<ExternalGiftSequenceTaskBean?> {
            return arrayOfNulls(size)
        }

        const val STATUS_SHOW=1
    }

}
