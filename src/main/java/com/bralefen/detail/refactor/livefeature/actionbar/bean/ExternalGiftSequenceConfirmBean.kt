/*
 * Text and icon content for a step shown before the user interacts with the external gift bar. It
 * is passed between components as a Parcelable with five string fields.
 */
package com.bralefen.detail.refactor.livefeature.actionbar.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

/**
 * 外部礼物条互动前增加流程
 */
class ExternalGiftSequenceConfirmBean():BaseBean() {
    var amountContent: String?=""
    var icon: String?=""
    var textOne: String?=""
    var textTwo: String?=""
    var textThree: String?=""

    /**
     * Reads each string back in the order writeToParcel writes it: amountContent, icon, textOne,
     * textTwo, textThree.
     */
    constructor(parcel: Parcel) : this() {
        amountContent = parcel.readString()
        icon = parcel.readString()
        textOne = parcel.readString()
        textTwo = parcel.readString()
        textThree = parcel.readString()
    }

    /**
     * Any new field must be written here and read in the constructor at the same position, or the
     * strings after it land in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(amountContent)
        parcel.writeString(icon)
        parcel.writeString(textOne)
        parcel.writeString(textTwo)
        parcel.writeString(textThree)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExternalGiftSequenceConfirmBean> {
        override fun createFromParcel(parcel: Parcel): ExternalGiftSequenceConfirmBean {
            return ExternalGiftSequenceConfirmBean(parcel)
        }

        override fun newArray(size: Int): Array<ExternalGiftSequenceConfirmBean?> {
            return arrayOfNulls(size)
        }
    }

}
