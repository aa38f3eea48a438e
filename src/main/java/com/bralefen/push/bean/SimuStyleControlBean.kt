/*
 * Holds style settings (close behaviour, auto-close time, level, nickname backgrounds, subtitle,
 * scheme), filled from JSON by parse or rebuilt from a Parcel through CREATOR. writeToParcel and
 * the Parcel constructor share one field order, so a change to either must be mirrored in the
 * other.
 */
package com.bralefen.push.bean

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONException
import org.json.JSONObject

class SimuStyleControlBean() : Parcelable {
	var manualClose: Boolean = false
	var autoCloseTime: Long = 0L
	var noticeLevel: String? = null
	var nicknameBackground: ArrayList<String>? = null
	var subtitle: String? = null
	var scheme: String? = null

	constructor(parcel: Parcel) : this() {
		manualClose = parcel.readByte() != 0.toByte()
		autoCloseTime = parcel.readLong()
		noticeLevel = parcel.readString()
		nicknameBackground = parcel.createStringArrayList()
		subtitle = parcel.readString()
		scheme = parcel.readString()
	}

	@Throws(JSONException::class)
	fun parse(json: JSONObject?) {
		if (json == null) return
		manualClose = json.optBoolean("manualClose")
		autoCloseTime = json.optLong("autoCloseTime")
		// Missing string keys give "" rather than null, so after parse only nicknameBackground can
		// still be null.
		noticeLevel = json.optString("noticeLevel")
		json.optJSONArray("nicknameBackground")?.also {
			// An absent or empty array leaves nicknameBackground at its previous value; getString
			// can throw JSONException, which is why parse is marked @Throws.
			if (it.length() > 0) {
				val list = ArrayList<String>()
				for (index in 0 until it.length()) {
					list.add(it.getString(index))
				}
				nicknameBackground = list
			}
		}
		subtitle = json.optString("subtitle")
		scheme = json.optString("scheme")
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeByte(if (manualClose) 1 else 0)
		dest.writeLong(autoCloseTime)
		dest.writeString(noticeLevel)
		// A null list is written as length -1, and createStringArrayList reads it back as null.
		dest.writeStringList(nicknameBackground)
		dest.writeString(subtitle)
		dest.writeString(scheme)
	}

	override fun describeContents(): Int = 0

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<SimuStyleControlBean> = object : Parcelable.Creator<SimuStyleControlBean> {
            override fun createFromParcel(source: Parcel): SimuStyleControlBean {
                return SimuStyleControlBean(source)
            }

            override fun newArray(size: Int): Array<SimuStyleControlBean?> {
                return arrayOfNulls(size)
            }
        }
    }

}
