/*
 * Holds one ranked entry and parses it from JSON: fromJson maps the scalar fields with the
 * org.json opt getters and converts each "feeds" element through BaseFeed.fromJSON, dropping any
 * for which that returns null. TalentRankBean.fromJson calls it once per list element.
 */
package com.bralefen.main.focus.newui.bean

import android.os.Parcelable
import androidx.annotation.Keep
import com.bralefen.bean.feed.BaseFeed
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Keep
@Parcelize
data class TalentRankItem(val rank: Int = 0,
                          val uid: String? = "",
                          val nickname: String? = null,
                          val avatar: String? = null,
                          val live_id: String? = "",
                          val scheme: String? = null,
                          val feeds: List<BaseFeed>? = null) : BaseFeed(), Parcelable {

    companion object {
        fun fromJson(jsonObject: JSONObject?): TalentRankItem? {
            // A null element from the parent list yields null, which the caller skips.
            if (null == jsonObject) {
                return null
            }
            // A missing or non-numeric rank falls back to 0.
            val rank = jsonObject.optInt("rank", 0)
            val uid = jsonObject.optString("uid")
            val nickname = jsonObject.optString("nickname")
            val avatar = jsonObject.optString("avatar")
            val liveId = jsonObject.optString("live_id")
            val feedList: MutableList<BaseFeed> = arrayListOf()
            val jsonArray = jsonObject.optJSONArray("feeds")
            if (null != jsonArray) {
                for (i in 0 until jsonArray.length()) {
                    BaseFeed.fromJSON(jsonArray.opt(i) as JSONObject?)?.let {
                        feedList.add(it)
                    }
                }
            }
            // scheme is not read from JSON and keeps its default null; feeds is empty, never null,
            // when "feeds" is absent.
            return TalentRankItem(rank, uid, nickname, avatar, liveId, feeds = feedList)
        }
    }
}
