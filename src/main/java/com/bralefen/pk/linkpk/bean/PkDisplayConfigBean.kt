/*
 * Holds two optional display configs, one for the PK matching dialog and one for the PK invite
 * dialog, and makes them Parcelable. Each item is written as a nested Parcelable. The Parcel
 * constructor reads them back through PkDisplayConfigItemBean's class loader, so the item's
 * CREATOR can be found.
 */
package com.bralefen.pk.linkpk.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class PkDisplayConfigBean() : BaseBean(),Parcelable {
    //PK匹配中弹窗
    var match: PkDisplayConfigItemBean? = null
    //PK邀请弹窗
    var invite: PkDisplayConfigItemBean? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // A null match or invite is still written as a null marker, and readParcelable returns
        // null for it, so both fields may stay unset.
        parcel.writeParcelable(match, flags)
        parcel.writeParcelable(invite, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        // The class loader must be able to load PkDisplayConfigItemBean, or its CREATOR cannot be
        // resolved when unparcelling.
        match = parcel.readParcelable<PkDisplayConfigItemBean>(PkDisplayConfigItemBean::class.java.classLoader) as PkDisplayConfigItemBean?
        invite = parcel.readParcelable<PkDisplayConfigItemBean>(PkDisplayConfigItemBean::class.java.classLoader) as PkDisplayConfigItemBean?
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up to
     * rebuild Parcelables.
     */
    companion object CREATOR : Parcelable.Creator<PkDisplayConfigBean> {
        override fun createFromParcel(parcel: Parcel): PkDisplayConfigBean {
            return PkDisplayConfigBean(
                parcel
            )
        }

        override fun newArray(size: Int): Array<PkDisplayConfigBean?> {
            return arrayOfNulls(size)
        }
    }
}
