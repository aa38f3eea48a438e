/*
 * Stores the JSON passed to parseExtends as leaveSaveJson and always reports success, even when
 * that JSON is null.
 */
package com.bralefen.bean.chat

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class ChatLeaveSave : BaseChat {

    var leaveSaveJson: JSONObject? = null

    constructor() {}

    /**
     * Reads just the base fields, matching writeToParcel.
     */
    constructor(parcel: Parcel) : super(parcel)

    override fun parseExtends(type: Int, jsonObject: JSONObject?): Boolean {
        try {
            leaveSaveJson = jsonObject
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return true
    }

    /**
     * Writes only the base fields, so leaveSaveJson is null on an instance rebuilt from a Parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatLeaveSave> {
        override fun createFromParcel(parcel: Parcel): ChatLeaveSave {
            return ChatLeaveSave(parcel)
        }

        override fun newArray(size: Int): Array<ChatLeaveSave?> {
            return arrayOfNulls(size)
        }
    }
}
