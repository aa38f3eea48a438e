/*
 * Checks the stored token with the token host and, when the check passes, saves the returned sign
 * and re-initializes push. Failed checks are retried from a background coroutine on a fixed delay
 * schedule.
 */
package com.bralefen.push.service

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.push.core.PushInitManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.net.UserNetHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

// 返回 true 表示需要重试
private suspend fun requestTokenCheck() = suspendCoroutine<Boolean> { cont ->
    HttpClient.executeAsync(
        JsonRequest(
            "https://${HttpConstant.TOKEN_HOST}/token/check",
            object : JsonRequestListener {
                override fun onFailure(
                    httpError: HttpError?,
                    errno: Int,
                    msg: String?,
                    jsonObject: JSONObject?
                ) {
                    UserNetHelper.handleErrorCode(errno)
                    // Any failure asks for a retry except errno 1104, which ends the loop.
                    cont.resume(errno != 1104)
                }

                override fun onResponse(jsonObject: JSONObject?) {
                    jsonObject?.optJSONObject("data")?.optString("sign")?.let {
                        UserUtilsLite.setSign(it)
                    }
                    PushInitManager.getInstance().reInit()
                    // The sign is saved only when it is present, but push is re-initialized and
                    // retries stop either way.
                    cont.resume(false)
                }
            }
        )
    )
}

// 刷新令牌重新初始化推送
fun refreshTokenAndReInitPush() {
    // The delay schedule is 10 waits of 10 s, then 90 waits of 60 s, so at most 101 checks are
    // made across 100 s + 5400 s of waiting.
    val list = buildList {
        repeat(100) {
            if (it < 10) {
                add(10 * 1000L)
            } else {
                add(60 * 1000L)
            }
        }
    }
    GlobalScope.launch {
        val iterator = list.iterator()
        var retry = requestTokenCheck()
        var delayTime: Long? = null
        // The loop ends once a check needs no retry or all 100 delays have been used.
        while (retry && iterator.hasNext()) {
            delayTime = iterator.next()
            delay(delayTime)
            retry = requestTokenCheck()
        }
    }
}
