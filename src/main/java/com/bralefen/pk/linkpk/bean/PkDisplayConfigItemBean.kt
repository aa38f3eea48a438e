package com.bralefen.pk.linkpk.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class PkDisplayConfigItemBean() : BaseBean(), Parcelable {
    var pkType: Int = 0
    var icon: String? = ""
    var title: String? = ""
    var desc: String? = ""

    /**
     * Writes icon, title, desc in the order the Parcel constructor reads them. pkType is not
     * parceled, so it reads back as its default 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(icon)
        parcel.writeString(title)
        parcel.writeString(desc)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        icon = parcel.readString()
        title = parcel.readString()
        desc = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<PkDisplayConfigItemBean> {
        override fun createFromParcel(parcel: Parcel): PkDisplayConfigItemBean {
            return PkDisplayConfigItemBean(
                parcel
            )
        }

        override fun newArray(size: Int): Array<PkDisplayConfigItemBean?> {
            return arrayOfNulls(size)
        }
    }

}
