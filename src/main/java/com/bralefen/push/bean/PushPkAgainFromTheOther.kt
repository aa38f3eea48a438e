/*
 * Carries the linkid of a push message. It is filled either from the message's JSON extension or
 * from a Parcel, and is written back to a Parcel after the base fields.
 */
package com.bralefen.push.bean

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class PushPkAgainFromTheOther : BasePushMessage {
	var linkid: String? = ""

	constructor() : super()

	/**
	 * Reads the base fields, then linkid, in the order writeToParcel writes them.
	 */
	constructor(parcel: Parcel) : super(parcel) {
		linkid = parcel.readString()
	}

	override fun parse(content: JSONObject?) {
		super.parse(content)
		if (content==null){
			return
		}
		// optString returns "" when the key is missing, so after parse linkid is "" rather than
		// null. Only the Parcel path can leave it null.
		linkid = content.optString("linkid")

	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		super.writeToParcel(parcel, flags)
		parcel.writeString(linkid)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<PushPkAgainFromTheOther> {
		override fun createFromParcel(parcel: Parcel): PushPkAgainFromTheOther {
			return PushPkAgainFromTheOther(parcel)
		}

		override fun newArray(size: Int): Array<PushPkAgainFromTheOther?> {
			return arrayOfNulls(size)
		}
	}
}
