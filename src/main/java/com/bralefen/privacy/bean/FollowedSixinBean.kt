/*
 * Carries one nullable string option and lets it pass through Android Parcels, with the companion
 * CREATOR rebuilding instances from a parcel.
 */
package com.bralefen.privacy.bean

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean

class FollowedSixinBean : BaseBean {
    var option_followed_sixin: String? = null

    constructor() {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // A null option is written as a null string and read back as null.
        parcel.writeString(option_followed_sixin)
    }

    constructor(parcel: Parcel) : this() {
        option_followed_sixin = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this factory by the name CREATOR when it rebuilds objects from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<FollowedSixinBean> {
        override fun createFromParcel(parcel: Parcel): FollowedSixinBean {
            return FollowedSixinBean(parcel)
        }

        override fun newArray(size: Int): Array<FollowedSixinBean?> {
            return arrayOfNulls(size)
        }
    }
}
