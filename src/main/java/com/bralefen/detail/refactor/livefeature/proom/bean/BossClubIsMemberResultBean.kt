/*
 * Holds three values, an author flag, a member flag and a light status code, and carries them
 * through a Parcel after the base fields, with isLightOn turning the code into a yes/no answer.
 * Each value goes through writeValue and readValue in the same order, so a null field comes back
 * as null on the other side.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

/**
 * 判断成员能否点亮老板团
 */
class BossClubIsMemberResultBean : BaseBean {

    var isAuthor: Boolean? = false

    var isMember: Boolean? = false

    /**
     * Defaults to STATUS_LIGHT_OFF (2). isLightOn is true only for 1, so 2, null or any other code
     * all count as off.
     */
    var status: Int? = STATUS_LIGHT_OFF

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel) {
        isAuthor = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isMember = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        status = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    fun isLightOn(): Boolean {
        return status == STATUS_LIGHT_ON
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeValue(isAuthor)
        parcel.writeValue(isMember)
        parcel.writeValue(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BossClubIsMemberResultBean> {
        const val STATUS_LIGHT_OFF = 2
        const val STATUS_LIGHT_ON = 1
        override fun createFromParcel(parcel: Parcel): BossClubIsMemberResultBean {
            return BossClubIsMemberResultBean(parcel)
        }

        override fun newArray(size: Int): Array<BossClubIsMemberResultBean?> {
            return arrayOfNulls(size)
        }
    }
}
