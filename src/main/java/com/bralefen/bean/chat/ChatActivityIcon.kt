/*
 * Keeps the JSON of an activity notice passed to parseExtends, with activityId copied from its
 * from field, and carries both through a Parcel after the base fields. The Parcel constructor
 * reads them back in the order writeToParcel writes them: activityId, then the JSON as text.
 */
package com.bralefen.bean.chat

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * 观众端收到的活动通知对象
 *
 */
class ChatActivityIcon : BaseChat {
    // 广播中节目活动商的id
    var activityId = 0

    var json: JSONObject? = null

    constructor() {}

    constructor(parcel: Parcel) : super(parcel) {
        activityId = parcel.readInt()
        // A null string, written when json was null, leaves json null.
        json = parcel.readString()?.let { JSONObject(it) }
    }

    override fun parseExtends(type: Int, jsonObject: JSONObject?): Boolean {
        try {
            json = jsonObject
            if (jsonObject != null) {
                // optInt gives 0 when from is missing or not a number.
                activityId = jsonObject.optInt("from")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return true
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(activityId)
        parcel.writeString(json?.toString())
    }


    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatActivityIcon> {
        override fun createFromParcel(parcel: Parcel): ChatActivityIcon {
            return ChatActivityIcon(parcel)
        }

        override fun newArray(size: Int): Array<ChatActivityIcon?> {
            return arrayOfNulls(size)
        }
    }
}
