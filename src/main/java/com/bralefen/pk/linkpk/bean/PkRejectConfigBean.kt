/*
 * Holds the user's PK reject settings and related follow-only options as four nullable "0"/"1"
 * strings taken from the profile response. These are what LinkPkUtils' reject-config requests
 * parse into. Parcelling writes and reads the four strings in one fixed order.
 */
package com.bralefen.pk.linkpk.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

/**
 * 拒绝pk相关配置
 */
class PkRejectConfigBean() : BaseBean() , Parcelable {

    /**
     * 是否开启了免打扰
     * 0：未开启免打扰
     * 1：开启了免打扰
     */
    var reject_linkpk: String? = null

    /**
     * 是否开启了仅对未关注人免打扰
     * 0：未开启
     * 1：开启了仅对未关注人免打扰
     */
    var one_protection: String? = null

    /**
     * 关注对象是否可私信
     * 1：未关注人可私信
     * 0：未关注人不可私信
     */
    var option_followed_sixin: String? = null

    /**
     * 关注对象是否可赠礼
     * 1：未关注人可赠礼
     * 0：未关注人不可赠礼
     */
    var option_followed_gift: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // The order here is reject_linkpk, one_protection, option_followed_sixin,
        // option_followed_gift. The Parcel constructor reads the values back by position, so
        // reordering either side would hand each value to the wrong field.
        parcel.writeString(reject_linkpk)
        parcel.writeString(one_protection)
        parcel.writeString(option_followed_sixin)
        parcel.writeString(option_followed_gift)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        // Any field written as null comes back as null, not "0", so callers need to handle a
        // missing flag.
        reject_linkpk = parcel.readString()
        one_protection = parcel.readString()
        option_followed_sixin = parcel.readString()
        option_followed_gift = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<PkRejectConfigBean> {
        override fun createFromParcel(parcel: Parcel): PkRejectConfigBean {
            return PkRejectConfigBean(
                parcel
            )
        }

        override fun newArray(size: Int): Array<PkRejectConfigBean?> {
            return arrayOfNulls(size)
        }
    }
}
