/*
 * Turns a callback-based JsonRequest to the batch user-info endpoint into a suspend function that
 * returns watch-history entries. HttpClient.executeAsync sends the request, and the listener
 * resumes the coroutine: onResponse parses the JSON and filters the entries, while onFailure gives
 * an empty list. Each resume first checks isActive, so a callback that arrives after cancellation
 * is ignored.
 */
package com.bralefen.main.drawer

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.profile.watchhistory.fragment.PeopleFragment
import com.bralefen.profile.watchhistory.helper.WatchHistoryNetBean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

/** 只保留有 user、且该用户未被 forbidden、未被 blocked 的记录 */
private fun List<WatchHistoryNetBean>.filterUnblockedHistory(): List<WatchHistoryNetBean> {
    return filter { bean ->
        val user = bean.user
        user != null && !user.forbidden && !user.blocked
    }
}

/**
 * 按 uid 拉取观看历史的用户信息与房间信息（解析复用 [PeopleFragment.parseWatchHistoryList]）。
 * 请求失败时返回空列表。
 */
suspend fun fetchWatchHistory(uids: List<String>): List<WatchHistoryNetBean> {
    return suspendCancellableCoroutine { cont ->
        val listener = object : JsonRequestListener {
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
                if (cont.isActive) cont.resume(emptyList())
            }

            override fun onResponse(jsonObject: JSONObject?) {
                val list = PeopleFragment.parseWatchHistoryList(jsonObject)
                if (cont.isActive) cont.resume(list!!.filterUnblockedHistory())
            }
        }
        val request = JsonRequest(HttpConstant.USER.BATCH_USER_INFO, listener)
        request.addGetParameter("needFollowed", "0")
        // All uids go in one comma-joined parameter, so ["1","2"] is sent as "1,2" and an empty
        // list is sent as "".
        request.addGetParameter("uids", uids.joinToString(","))
        request.addGetParameter("needRoomInfo", "1")
        HttpClient.executeAsync(request)
    }
}
