/*
 * Wraps a title for the chosen style together with a nested PkDisplayConfigBean so both can be
 * passed through a Parcel. writeToParcel writes the title string and then the config as a
 * Parcelable, and the Parcel constructor reads the title string before the config.
 */
package com.bralefen.pk.linkpk.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class PkDisplayConfigResultBean() : BaseBean(), Parcelable {
    //返回对应样式的标题title
    var title: String? = ""

    /**
     * May be null; writeParcelable writes a null marker for it, and readParcelable restores it as
     * null.
     */
    var config: PkDisplayConfigBean? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(title)
        parcel.writeParcelable(config, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        // Goes through PkDisplayConfigBean's class loader, so its CREATOR and the item beans
        // nested inside it can be resolved.
        config = parcel.readParcelable<PkDisplayConfigBean>(PkDisplayConfigBean::class.java.classLoader) as PkDisplayConfigBean?
    }

    companion object CREATOR : Parcelable.Creator<PkDisplayConfigResultBean> {
        override fun createFromParcel(parcel: Parcel): PkDisplayConfigResultBean {
            return PkDisplayConfigResultBean(
                parcel
            )
        }

        override fun newArray(size: Int): Array<PkDisplayConfigResultBean?> {
            return arrayOfNulls(size)
        }
    }

}
