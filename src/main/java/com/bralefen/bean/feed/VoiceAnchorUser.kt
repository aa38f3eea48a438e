package com.bralefen.bean.feed

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * One anchor of a voice-anchor card: who it is, the voice clip it recorded (record_url, with its
 * text record_content and its count of votes record_star), and whether it is live now and which
 * live it is in.
 */
@Parcelize
data class VoiceAnchorUser(
    var uid: String? = null,
    var display_uid: String? = null,
    var avatar: String? = null,
    var record_url: String? = null,
    var record_content: String? = null,
    var record_star: Int = 0,
    var living: Boolean = false,
    var liveid: String? = null,
    var relateid: String? = null,
    var followed: Boolean = false
) : Parcelable {

    companion object {
        /** Reads each field from the key of its own name; absent keys leave the defaults. */
        @JvmStatic
        fun fromJSON(json: JSONObject): VoiceAnchorUser = VoiceAnchorUser(
            uid = json.optString("uid", null),
            display_uid = json.optString("display_uid", null),
            avatar = json.optString("avatar", null),
            record_url = json.optString("record_url", null),
            record_content = json.optString("record_content", null),
            record_star = json.optInt("record_star"),
            living = json.optBoolean("living"),
            liveid = json.optString("liveid", null),
            relateid = json.optString("relateid", null),
            followed = json.optBoolean("followed")
        )
    }
}
