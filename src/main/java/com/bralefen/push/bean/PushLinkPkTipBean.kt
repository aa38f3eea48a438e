package com.bralefen.push.bean

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/** The server's PK prompt to an anchor (LinkPKTipDialog): its text and the PK count it names. */
class PushLinkPkTipBean : BasePushMessage {
    var pkTip: String? = ""
    var pkNum: String? = ""

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel) {
        pkTip = parcel.readString()
        pkNum = parcel.readString()
    }

    override fun parse(jsonObject: JSONObject?) {
        if (jsonObject == null) return
        pkTip = jsonObject.optString("pkTip")
        pkNum = jsonObject.optString("pkNum")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(pkTip)
        parcel.writeString(pkNum)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PushLinkPkTipBean> {
        override fun createFromParcel(parcel: Parcel): PushLinkPkTipBean = PushLinkPkTipBean(parcel)
        override fun newArray(size: Int): Array<PushLinkPkTipBean?> = arrayOfNulls(size)
    }
}
