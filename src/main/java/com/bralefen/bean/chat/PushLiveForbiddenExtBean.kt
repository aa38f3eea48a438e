/*
 * Holds the texts of a live-ban notice, filled from a JSON object or its string form and carried
 * through a Parcel. parse prefers btn_new_txt over btn_txt, and optString turns missing keys into
 * empty strings, so parsed fields are never null. parseJsonStr skips empty or malformed input and
 * leaves every field as it was. The Parcel constructor reads the six strings in the order
 * writeToParcel writes them.
 */
package com.bralefen.bean.chat

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.lidroid.xutils.BaseBean
import org.json.JSONObject

/**
 * Description:禁播信息
 */
class PushLiveForbiddenExtBean : BaseBean {
    var btn_txt: String? = ""
    var reason: String? = ""
    var reason_sub: String? = ""
    //  过期时间
    var expire: String? = ""
    //  icon
    var icon: String? = ""
    var scheme: String? = ""

    constructor()

    constructor(parcel: Parcel) : this() {
        btn_txt = parcel.readString()
        reason = parcel.readString()
        reason_sub = parcel.readString()
        expire = parcel.readString()
        icon = parcel.readString()
        scheme = parcel.readString()
    }

    /**
     * True only when the five listed fields are all null or empty; scheme is not checked, so a
     * notice with only a scheme counts as invalid.
     */
    fun isInValid(): Boolean {
        return TextUtils.isEmpty(btn_txt)
                && TextUtils.isEmpty(reason)
                && TextUtils.isEmpty(reason_sub)
                && TextUtils.isEmpty(expire)
                && TextUtils.isEmpty(icon)
    }

    fun parse(json: JSONObject?) {
        if (json == null) return
        btn_txt = json.optString("btn_new_txt")
        // For {"btn_txt":"OK"}, btn_new_txt yields an empty string, so btn_txt falls back to OK.
        if (TextUtils.isEmpty(btn_txt)) {
            btn_txt = json.optString("btn_txt")
        }
        reason = json.optString("reason")
        reason_sub = json.optString("reason_sub")
        expire = json.optString("expire")
        icon = json.optString("icon")
        scheme = json.optString("scheme")
    }

    fun parseJsonStr(forbiddenExt: String?) {
        if (TextUtils.isEmpty(forbiddenExt)) return

        var json = try {
            JSONObject(forbiddenExt!!)
        } catch (e: Exception) {
            null
        }
        if (json == null) return
        parse(json)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(btn_txt)
        parcel.writeString(reason)
        parcel.writeString(reason_sub)
        parcel.writeString(expire)
        parcel.writeString(icon)
        parcel.writeString(scheme)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PushLiveForbiddenExtBean> {
        override fun createFromParcel(parcel: Parcel): PushLiveForbiddenExtBean {
            return PushLiveForbiddenExtBean(parcel)
        }

        override fun newArray(size: Int): Array<PushLiveForbiddenExtBean?> {
            return arrayOfNulls(size)
        }
    }
}
