/*
 * Wraps the player-song HTTP endpoints: listing orderable songs, fetching a song URL, and
 * starting, pausing, reporting, advancing, flashing and closing playback. fetchOrderableList hands
 * its caller's listener straight to the request and returns at once. Every other method is a
 * suspend function that uses suspendCancellableCoroutine to turn the ModelRequestListener
 * callbacks into a normal return value or a thrown Exception. Each call builds its own
 * ModelRequest, adds its parameters, optionally logs, then calls HttpClient.executeAsync. The only
 * shared members are the MAX_SIZE constant and the truncate helper, and both affect log text only.
 */
package com.bralefen.network.req

import com.engine.logfile.logMessage
import com.bralefen.bean.PlayerSongOrderableListBean
import com.bralefen.bean.PlayerSongPlayStartBean
import com.bralefen.bean.PlayerSongUrlBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant.PlayerSong
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Keeps no mutable state, so concurrent calls do not interfere through this object.
 */
object PlayerSongRequest {

    /**
     * 获取对主播可点播列表
     *
     * @param targetUid 主播UID
     * @param offset 偏移量
     * @param num 每页条数
     * @param listener 请求回调
     */
    fun fetchOrderableList(
        targetUid: String,
        offset: Int,
        num: Int,
        listener: ModelRequestListener<PlayerSongOrderableListBean>
    ) {
        // 0 = GET
        val request = ModelRequest<PlayerSongOrderableListBean>(
            0, PlayerSong.ORDERABLE_LIST, listener
        )
        // offset and num are turned into strings without any range check, so zero or negative
        // values go to the server unchanged.
        request.addGetParameter("target_uid", targetUid)
        request.addGetParameter("offset", offset.toString())
        request.addGetParameter("num", num.toString())
        // The result reaches the caller only through the listener, since this function returns as
        // soon as the request is queued.
        HttpClient.executeAsync(request)
    }

    /**
     * Caps only the logged copy of the report JSON; the full string is still sent in the request.
     */
    private const val MAX_SIZE = 2048

    /**
     * Null or empty input gives "". A 3000-character string gives its first 2048 characters
     * followed by "...(truncated)", while a string of exactly 2048 characters is returned
     * unchanged.
     */
    private fun truncate(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        return if (text.length > MAX_SIZE) text.take(MAX_SIZE) + "...(truncated)" else text
    }

    /**
     * 获取歌曲播放 URL
     *
     * @param sceneId 唱聊场景id
     * @param songId 歌曲ID
     * @return PlayerSongUrlBean 响应数据
     * @throws Exception 网络错误或解析错误
     */
    suspend fun getSongUrl(
        sceneId: String,
        songId: String
    ): PlayerSongUrlBean = suspendCancellableCoroutine { continuation ->
        val request = ModelRequest<PlayerSongUrlBean>(
            0, PlayerSong.SONG_URL, object : ModelRequestListener<PlayerSongUrlBean> {
                // Left empty on purpose: the continuation is resumed only from onResponse or
                // onFailure.
                override fun onAsyncResponse(bean: PlayerSongUrlBean?) {}

                // The HttpError and any partial bean are dropped, so callers see only a message.
                // With errmsg null and errno 500, the message is "Unknown error: 500".
                override fun onFailure(
                    e: HttpError?,
                    errno: Int,
                    errmsg: String?,
                    bean: PlayerSongUrlBean?
                ) {
                    continuation.resumeWithException(
                        Exception(errmsg ?: "Unknown error: $errno")
                    )
                }

                override fun onResponse(bean: PlayerSongUrlBean?) {
                    // A success callback with no bean is still treated as an error, so the suspend
                    // function returns a non-null PlayerSongUrlBean or throws.
                    if (bean != null) {
                        continuation.resume(bean)
                    } else {
                        continuation.resumeWithException(
                            Exception("Response bean is null")
                        )
                    }
                }
            }
        )
        // Parameters must be added before executeAsync, otherwise they are not part of the request
        // that is sent.
        request.addGetParameter("scene_id", sceneId)
        request.addGetParameter("song_id", songId)
        HttpClient.executeAsync(request)

        continuation.invokeOnCancellation {
        }
    }

    /**
     * 开始播放歌曲
     *
     * @param sceneId 唱聊场景id
     * @param orderId 点歌id
     * @return PlayerSongPlayStartBean 响应数据
     * @throws Exception 网络错误或解析错误
     */
    suspend fun start(
        sceneId: String,
        orderId: String
    ): PlayerSongPlayStartBean = suspendCancellableCoroutine { continuation ->
        val request = ModelRequest<PlayerSongPlayStartBean>(
            1, PlayerSong.PLAY_START, object : ModelRequestListener<PlayerSongPlayStartBean> {
                override fun onAsyncResponse(bean: PlayerSongPlayStartBean?) {}

                override fun onFailure(
                    e: HttpError?,
                    errno: Int,
                    errmsg: String?,
                    bean: PlayerSongPlayStartBean?
                ) {
                    continuation.resumeWithException(
                        Exception(errmsg ?: "Unknown error: $errno")
                    )
                }

                override fun onResponse(bean: PlayerSongPlayStartBean?) {
                    if (bean != null) {
                        continuation.resume(bean)
                    } else {
                        continuation.resumeWithException(
                            Exception("Response bean is null")
                        )
                    }
                }
            }
        )
        // start passes 1 instead of 0 to ModelRequest and sends its values with addPostParameter,
        // the same pattern every playback-control method below uses. Its callback mapping is the
        // same as getSongUrl's.
        request.addPostParameter("scene_id", sceneId)
        request.addPostParameter("order_id", orderId)
        HttpClient.executeAsync(request)

        continuation.invokeOnCancellation {
        }
    }

    /**
     * 暂停播放歌曲
     *
     * @param sceneId 唱聊场景id
     * @return PlayerSongPlayStartBean 响应数据
     * @throws Exception 网络错误或解析错误
     */
    suspend fun pause(
        sceneId: String
    ): PlayerSongPlayStartBean = suspendCancellableCoroutine { continuation ->
        val request = ModelRequest<PlayerSongPlayStartBean>(
            1, PlayerSong.PLAY_PAUSE, object : ModelRequestListener<PlayerSongPlayStartBean> {
                override fun onAsyncResponse(bean: PlayerSongPlayStartBean?) {}

                override fun onFailure(
                    e: HttpError?,
                    errno: Int,
                    errmsg: String?,
                    bean: PlayerSongPlayStartBean?
                ) {
                    continuation.resumeWithException(
                        Exception(errmsg ?: "Unknown error: $errno")
                    )
                }

                override fun onResponse(bean: PlayerSongPlayStartBean?) {
                    if (bean != null) {
                        continuation.resume(bean)
                    } else {
                        continuation.resumeWithException(
                            Exception("Response bean is null")
                        )
                    }
                }
            }
        )
        // Only scene_id is sent. The response is parsed into the same PlayerSongPlayStartBean type
        // that start uses.
        request.addPostParameter("scene_id", sceneId)
        HttpClient.executeAsync(request)

        continuation.invokeOnCancellation {
        }
    }

    /**
     * 上报播放进度
     *
     * @param sceneId 唱聊场景id
     * @param reportSongJson 播放进度JSON
     * @return PlayerSongPlayStartBean 响应数据
     * @throws Exception 网络错误或解析错误
     */
    suspend fun report(
        sceneId: String,
        reportSongJson: String
    ): PlayerSongPlayStartBean = suspendCancellableCoroutine { continuation ->
        val request = ModelRequest<PlayerSongPlayStartBean>(
            1, PlayerSong.PLAY_REPORT, object : ModelRequestListener<PlayerSongPlayStartBean> {
                override fun onAsyncResponse(bean: PlayerSongPlayStartBean?) {}

                override fun onFailure(
                    e: HttpError?,
                    errno: Int,
                    errmsg: String?,
                    bean: PlayerSongPlayStartBean?
                ) {
                    continuation.resumeWithException(
                        Exception(errmsg ?: "Unknown error: $errno")
                    )
                }

                override fun onResponse(bean: PlayerSongPlayStartBean?) {
                    if (bean != null) {
                        continuation.resume(bean)
                    } else {
                        continuation.resumeWithException(
                            Exception("Response bean is null")
                        )
                    }
                }
            }
        )
        // Unlike next, flash and close, report always adds report_song, even when the JSON string
        // is empty.
        request.addPostParameter("scene_id", sceneId)
        request.addPostParameter("report_song", reportSongJson)

        // Logged before the request runs, so the line is written even if the call later fails. For
        // a 5000-character JSON it shows hasReportSong=true and only the first 2048 characters.
        logMessage("PlayerSongRequest", "action=report,sceneId=$sceneId,hasReportSong=${!reportSongJson.isNullOrEmpty()},reportSong=${truncate(reportSongJson)}")
        HttpClient.executeAsync(request)

        continuation.invokeOnCancellation {
        }
    }

    /**
     * 请求下一首播放
     *
     * @param sceneId 唱聊场景id
     * @param procType 处理类型
     * @param reportSongJson 上次播放进度的JSON，可选参数
     * @return PlayerSongPlayStartBean 响应数据
     * @throws Exception 网络错误或解析错误
     */
    suspend fun next(
        sceneId: String,
        procType: String,
        reportSongJson: String?
    ): PlayerSongPlayStartBean = suspendCancellableCoroutine { continuation ->
        val request = ModelRequest<PlayerSongPlayStartBean>(
            1, PlayerSong.PLAY_NEXT, object : ModelRequestListener<PlayerSongPlayStartBean> {
                override fun onAsyncResponse(bean: PlayerSongPlayStartBean?) {}

                override fun onFailure(
                    e: HttpError?,
                    errno: Int,
                    errmsg: String?,
                    bean: PlayerSongPlayStartBean?
                ) {
                    continuation.resumeWithException(
                        Exception(errmsg ?: "Unknown error: $errno")
                    )
                }

                override fun onResponse(bean: PlayerSongPlayStartBean?) {
                    if (bean != null) {
                        continuation.resume(bean)
                    } else {
                        continuation.resumeWithException(
                            Exception("Response bean is null")
                        )
                    }
                }
            }
        )
        request.addPostParameter("scene_id", sceneId)
        request.addPostParameter("proc_type", procType)
        // report_song is added only when it is non-null and non-empty, so an empty string and null
        // produce the same request with no report_song field.
        reportSongJson?.let {
            if (it.isNotEmpty()) {
                request.addPostParameter("report_song", it)
            }
        }

        // hasReportSong is true only when the same condition that added report_song holds, so the
        // log matches what was sent. The truncated text is empty when the JSON is null or empty.
        logMessage("PlayerSongRequest", "action=next,sceneId=$sceneId,procType=$procType,hasReportSong=${!reportSongJson.isNullOrEmpty()},reportSong=${truncate(reportSongJson)}")
        HttpClient.executeAsync(request)

        continuation.invokeOnCancellation {
        }
    }

    /**
     * 发送 flash 播放请求
     *
     * @param sceneId 唱聊场景id
     * @param orderId 订单id
     * @param reportSongJson 上次播放进度的JSON，可选参数
     * @return PlayerSongPlayStartBean 响应数据
     * @throws Exception 网络错误或解析错误
     */
    suspend fun flash(
        sceneId: String,
        orderId: String,
        reportSongJson: String?
    ): PlayerSongPlayStartBean = suspendCancellableCoroutine { continuation ->
        val request = ModelRequest<PlayerSongPlayStartBean>(
            1, PlayerSong.PLAY_FLASH, object : ModelRequestListener<PlayerSongPlayStartBean> {
                override fun onAsyncResponse(bean: PlayerSongPlayStartBean?) {}

                override fun onFailure(
                    e: HttpError?,
                    errno: Int,
                    errmsg: String?,
                    bean: PlayerSongPlayStartBean?
                ) {
                    continuation.resumeWithException(
                        Exception(errmsg ?: "Unknown error: $errno")
                    )
                }

                override fun onResponse(bean: PlayerSongPlayStartBean?) {
                    if (bean != null) {
                        continuation.resume(bean)
                    } else {
                        continuation.resumeWithException(
                            Exception("Response bean is null")
                        )
                    }
                }
            }
        )
        request.addPostParameter("scene_id", sceneId)
        request.addPostParameter("order_id", orderId)
        // The same rule as in next applies: a null or empty progress JSON leaves report_song out
        // entirely.
        reportSongJson?.let {
            if (it.isNotEmpty()) {
                request.addPostParameter("report_song", it)
            }
        }

        // orderId is logged in full next to the truncated progress JSON, so a flash call can be
        // matched to the order it switched to.
        logMessage("PlayerSongRequest", "action=flash,sceneId=$sceneId,orderId=$orderId,hasReportSong=${!reportSongJson.isNullOrEmpty()},reportSong=${truncate(reportSongJson)}")
        HttpClient.executeAsync(request)

        continuation.invokeOnCancellation {
        }
    }

    /**
     * 关闭播放并上报最终进度
     *
     * @param sceneId 唱聊场景id
     * @param reportSongJson 最后播放进度的JSON，可选参数
     * @return PlayerSongPlayStartBean 响应数据
     * @throws Exception 网络错误或解析错误
     */
    suspend fun close(
        sceneId: String,
        reportSongJson: String?
    ): PlayerSongPlayStartBean = suspendCancellableCoroutine { continuation ->
        val request = ModelRequest<PlayerSongPlayStartBean>(
            1, PlayerSong.PLAY_CLOSE, object : ModelRequestListener<PlayerSongPlayStartBean> {
                override fun onAsyncResponse(bean: PlayerSongPlayStartBean?) {}

                override fun onFailure(
                    e: HttpError?,
                    errno: Int,
                    errmsg: String?,
                    bean: PlayerSongPlayStartBean?
                ) {
                    continuation.resumeWithException(
                        Exception(errmsg ?: "Unknown error: $errno")
                    )
                }

                override fun onResponse(bean: PlayerSongPlayStartBean?) {
                    if (bean != null) {
                        continuation.resume(bean)
                    } else {
                        continuation.resumeWithException(
                            Exception("Response bean is null")
                        )
                    }
                }
            }
        )
        request.addPostParameter("scene_id", sceneId)
        // A final progress report is optional here. Callers with nothing to report may pass null
        // or "" and only scene_id is sent.
        reportSongJson?.let {
            if (it.isNotEmpty()) {
                request.addPostParameter("report_song", it)
            }
        }

        // The log is written before executeAsync, so a close is recorded even if the coroutine is
        // cancelled or the request fails.
        logMessage("PlayerSongRequest", "action=close,sceneId=$sceneId,hasReportSong=${!reportSongJson.isNullOrEmpty()},reportSong=${truncate(reportSongJson)}")
        // The result arrives later through the listener above, which resumes the suspended close
        // call with the bean or an Exception.
        HttpClient.executeAsync(request)

        continuation.invokeOnCancellation {
        }
    }
}
