/*
 * Holds one gift entry's display and state fields and moves part of them through an Android
 * Parcel, where writeToParcel and the Parcel constructor list the same six fields in the same
 * order.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

class PKGift() : Parcelable {

    var amount: Long = 0//:礼物件数

    var giftId: String? = null

    var icon: String? = null

    var level: Int = 0//等级

    var name: String? = null//名称

    var showText: String? = null

    var clickToast: String? = null //点击Toast 提示

    var tagImg: String? = null //左上角角标

    //no buff礼物标志：0=非no buff；1=no buff
    var no_buff: Int = 1 //no buff

    //已选中
    var selected: Boolean = false

    var giftPrepareText: String? = null //礼物准备提示

    var victoryDifficultyText: String? = null //胜利难度

    var giftGuideDou: String? = null //打赏大礼物引导-当前钻石

    var giftGuideBeiKe: String? = null

    /**
     * Only six fields are written, so in a copy rebuilt from a Parcel the fields declared after
     * showText come back at their defaults, for example no_buff as 1 and selected as false.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeLong(amount)
        parcel.writeString(giftId)
        parcel.writeString(icon)
        parcel.writeInt(level)
        parcel.writeString(name)
        parcel.writeString(showText)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads follow the write order long, string, string, int, string, string, and reordering
     * either side misreads every later field.
     */
    constructor(parcel: Parcel) : this() {
        amount = parcel.readLong()
        giftId = parcel.readString()
        icon = parcel.readString()
        level = parcel.readInt()
        name = parcel.readString()
        showText = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<PKGift> {
        override fun createFromParcel(parcel: Parcel): PKGift {
            return PKGift(parcel)
        }

        override fun newArray(size: Int): Array<PKGift?> {
            return arrayOfNulls(size)
        }
    }
}
