/*
 * Holds the author, liveid, reason and pk_method of a matching-timeout push, filled from JSON by
 * parse or restored from a Parcel. pkSet is never touched by parse; it only travels through the
 * Parcel, where it is written last as a single byte.
 */
package com.bralefen.push.bean

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class PushPkMatchingTimeOut : BasePushMessage {

	var pkSet = false

	var author: String? = ""
	var liveid: String? = ""
	var reason: String? = ""
	var pk_method: Int = 0

	constructor() : super()

	/**
	 * Read order must match writeToParcel: the base fields, three strings, an int, then the pkSet
	 * byte.
	 */
	constructor(parcel: Parcel) : super(parcel) {
		author = parcel.readString()
		liveid = parcel.readString()
		reason = parcel.readString()
		pk_method = parcel.readInt()
		pkSet = parcel.readByte() != 0.toByte()
	}

	override fun parse(jsonObject: JSONObject?) {
		if (jsonObject == null) {
			return
		}
		author = jsonObject.optString("author")
		liveid = jsonObject.optString("liveid")
		reason = jsonObject.optString("reason")
		// optInt yields 0 when pk_method is missing or not numeric, which matches the field's
		// default.
		pk_method = jsonObject.optInt("pk_method")
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		super.writeToParcel(parcel, flags)
		parcel.writeString(author)
		parcel.writeString(liveid)
		parcel.writeString(reason)
		parcel.writeInt(pk_method)
		// Writes 1 for true and 0 for false; the Parcel constructor treats any nonzero byte as
		// true.
		parcel.writeByte(if (pkSet) 1 else 0)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<PushPkMatchingTimeOut> {
		override fun createFromParcel(parcel: Parcel): PushPkMatchingTimeOut {
			return PushPkMatchingTimeOut(parcel)
		}

		override fun newArray(size: Int): Array<PushPkMatchingTimeOut?> {
			return arrayOfNulls(size)
		}
	}
}
