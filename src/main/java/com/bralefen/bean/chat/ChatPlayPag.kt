/*
 * Stores the JSON passed to parseExtends as playPagJson and always reports success, null included.
 * writeToParcel appends it as text after the base fields, and the Parcel constructor parses that
 * text back into a new JSONObject.
 */
package com.bralefen.bean.chat

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * 观众收到播放pag动画通知对象
 *
 */
class ChatPlayPag : BaseChat {

    var playPagJson: JSONObject? = null

    constructor() {}

    constructor(parcel: Parcel) : super(parcel) {
        // A null string, written when playPagJson was null, keeps it null instead of being parsed.
        playPagJson = parcel.readString()?.let { JSONObject(it) }
    }

    override fun parseExtends(type: Int, jsonObject: JSONObject?): Boolean {
        try {
            playPagJson = jsonObject
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return true
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(playPagJson?.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatPlayPag> {
        override fun createFromParcel(parcel: Parcel): ChatPlayPag {
            return ChatPlayPag(parcel)
        }

        override fun newArray(size: Int): Array<ChatPlayPag?> {
            return arrayOfNulls(size)
        }
    }
}
