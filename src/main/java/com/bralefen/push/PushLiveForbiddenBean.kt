/*
 * A push message carrying a live-forbidden notice: a uid, a type, a reason, an expiry and an
 * optional nested ext object. It is filled from JSON via parse and can travel through a Parcel.
 * The parcel constructor must read fields in exactly the order writeToParcel writes them, starting
 * with the superclass part.
 */
package com.bralefen.push

import android.os.Parcel
import android.os.Parcelable

import com.bralefen.bean.chat.PushLiveForbiddenExtBean
import com.bralefen.push.bean.BasePushMessage

import org.json.JSONObject

class PushLiveForbiddenBean : BasePushMessage {

    var uid: String ?= ""
    var type: String ?= ""
    var reason: String ?= ""
    var expire: String ?= ""
    var ext: PushLiveForbiddenExtBean ?= null

    constructor() : super()

    /**
     * optString yields "" for missing keys, so those four fields are never null after parsing. ext
     * is only replaced when an "ext" object is present, so a missing one keeps any previous value.
     */
    override fun parse(content: JSONObject?) {
        super.parse(content)
        content ?: return
        uid = content.optString("uid")
        type = content.optString("type")
        reason = content.optString("reason")
        expire = content.optString("expire")
        val extObject = content.optJSONObject("ext")
        if (extObject != null) {
            ext = PushLiveForbiddenExtBean()
            ext?.parse(extObject)
        }
    }

    /**
     * The order is superclass data, then uid, type, reason, expire, ext. The Parcel constructor
     * below reads in the same sequence, so reordering either side corrupts every field after the
     * change.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(uid)
        parcel.writeString(type)
        parcel.writeString(reason)
        parcel.writeString(expire)
        parcel.writeParcelable(ext, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes it appear as a static CREATOR field on the class, which
     * is where Parcelable unmarshalling looks for the factory.
     */
    companion object CREATOR : Parcelable.Creator<PushLiveForbiddenBean> {
        override fun createFromParcel(parcel: Parcel): PushLiveForbiddenBean {
            return PushLiveForbiddenBean(parcel)
        }

        override fun newArray(size: Int): Array<PushLiveForbiddenBean?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : super(parcel) {
        uid = parcel.readString()
        type = parcel.readString()
        reason = parcel.readString()
        expire = parcel.readString()
        // The nested bean's own class loader is passed so the framework can instantiate
        // PushLiveForbiddenExtBean when reading.
        ext = parcel.readParcelable(PushLiveForbiddenExtBean::class.java.classLoader)
    }

}
