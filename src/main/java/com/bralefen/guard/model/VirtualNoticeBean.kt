/*
 * Holds one notice: title, message, button text, type, URL and start and end edition strings.
 * MyVirtualViewModel publishes a notice only when its title and message are both non-empty.
 */
package com.bralefen.guard.model

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean

class VirtualNoticeBean() : BaseBean() {
    var title: String? = null
    var message: String? = null
    var buttonMessage: String? = null
    var type: Int = 0
    var url: String? = null
    var editionStart: String? = null
    var editionEnd: String? = null

    constructor(source: Parcel) : this() {

    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

    }

    /**
     * Returns 0 because the bean holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Parcelable lookup finds it as the class's static creator.
     */
    companion object CREATOR : Parcelable.Creator<VirtualNoticeBean> {
        override fun createFromParcel(source: Parcel): VirtualNoticeBean {
            return VirtualNoticeBean(source)
        }

        override fun newArray(size: Int): Array<VirtualNoticeBean?> {
            return arrayOfNulls(size)
        }
    }
}
