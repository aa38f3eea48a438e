/*
 * Fetches the followed-rooms feed from the feed host's getConcernedRooms endpoint and parses each
 * JSON response into FocusData. Callers build a Param, whose init fills the request map with page
 * size, offset, count and the current user's uid.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Params
import com.bralefen.home.channels.hot.FocusDataParserInstance
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX
import com.bralefen.user.UserUtilsLite
import org.json.JSONObject

object FocusRoomService :
    LiveServiceNetX<FocusData, FocusRoomService.Param>(
        "https://${HttpConstant.FEED_HOST}/feed/getConcernedRooms",
        { jsonObject: JSONObject -> FocusDataParserInstance.parse(jsonObject) },
        FocusData::class.java
    ) {

    data class Param(
        private val offset: String?,
        private val num: Int,
        private val count: String?
    ) : Params() {
        init {
            this.map["num"] = num.toString()
            // A null or empty offset marks the first page and is sent as "0".
            if (!offset.isNullOrEmpty()) {
                this.map["offset"] = offset
            } else {
                this.map["offset"] = "0"
            }
            this.map["count"] = count ?: "0"
            this.map["uid"] = UserUtilsLite.getUid()
        }
    }
}
