/*
 * Holds four display strings (bg, rank_name, title, button_name) plus the is_pull_flow int. It is
 * filled either from a JSONObject through fromJSON or from a parcel. The parcel layout is the four
 * strings in declaration order, then the int, and the constructor and writeToParcel must keep that
 * order in step.
 */
package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class BandstandInfoBean() : Parcelable {

    var bg: String? = null
    var rank_name: String? = null
    var title: String? = null
    var button_name: String? = null

    /**
     * Takes the STATE_PULL_FLOW_* values declared in the companion. It starts at 0, the same value
     * as STATE_PULL_FLOW_CLOSE.
     */
    var is_pull_flow = 0

    constructor(parcel: Parcel) : this() {
        bg = parcel.readString()
        rank_name = parcel.readString()
        title = parcel.readString()
        button_name = parcel.readString()
        is_pull_flow = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bg)
        parcel.writeString(rank_name)
        parcel.writeString(title)
        parcel.writeString(button_name)
        parcel.writeInt(is_pull_flow)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BandstandInfoBean> {
        /**
         * 上拉接入信息流-未知
         */
        const val STATE_PULL_FLOW_NONE = -1;

        /**
         * 上拉接入信息流-关闭
         */
        const val STATE_PULL_FLOW_CLOSE = 0;

        /**
         * 上拉接入信息流-开启
         */
        const val STATE_PULL_FLOW_OPEN = 1;

        /**
         * optString gives empty text rather than null for a missing key, so all four strings end
         * up non-null here. optInt gives 0 for a missing or non-numeric is_pull_flow, which equals
         * STATE_PULL_FLOW_CLOSE, not STATE_PULL_FLOW_NONE.
         */
        fun fromJSON(jsonObject: JSONObject): BandstandInfoBean {
            val bandInfo = BandstandInfoBean().apply {
                bg = jsonObject.optString("bg")
                rank_name = jsonObject.optString("rank_name")
                title = jsonObject.optString("title")
                button_name = jsonObject.optString("button_name")
                is_pull_flow = jsonObject.optInt("is_pull_flow")
            }
            return bandInfo
        }

        override fun createFromParcel(parcel: Parcel): BandstandInfoBean {
            return BandstandInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<BandstandInfoBean?> {
            return arrayOfNulls(size)
        }

    }
}
