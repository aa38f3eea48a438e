/*
 * Builds a parcelable ranking feed from JSON: fromJson reads the name and uri strings and passes
 * each element of the "list" array to TalentRankItem.fromJson, keeping only the items it returns.
 */
package com.bralefen.main.focus.newui.bean

import android.os.Parcelable
import androidx.annotation.Keep
import com.bralefen.bean.feed.BaseFeed
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Keep
@Parcelize
data class TalentRankBean(val name: String? = null,
                          val uri: String? = null,
                          val list: List<TalentRankItem>? = null) : BaseFeed(), Parcelable {
    companion object {
        fun fromJson(jsonObject: JSONObject): TalentRankBean {
            // optString returns an empty string, not null, for a missing key, so parsed beans
            // never hold a null name or uri.
            val name = jsonObject.optString("name")
            val uri = jsonObject.optString("uri")
            val feedList: MutableList<TalentRankItem> = arrayListOf()
            val jsonArray = jsonObject.optJSONArray("list")
            if (null != jsonArray) {
                for (i in 0 until jsonArray.length()) {
                    TalentRankItem.fromJson(jsonArray.opt(i) as JSONObject?)?.let {
                        feedList.add(it)
                    }
                }
            }
            // list is empty rather than null when "list" is absent.
            return TalentRankBean(name, uri, feedList)
        }
    }
}
