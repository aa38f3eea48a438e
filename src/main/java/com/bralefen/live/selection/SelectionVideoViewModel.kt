/*
 * Holds the current selection video for the UI in a StateFlow, reads a video's frame size, and
 * posts a video with its metadata and location to the server. updateVideoInfo is the only write
 * path into that state shown here. readVideoSize does its work synchronously while
 * MediaMetadataRetriever loads the source. postVideo runs asynchronously and reports its outcome
 * through a toast, an event report and, on success, the caller's callback.
 */
package com.bralefen.live.selection

import android.app.Application
import android.media.MediaMetadataRetriever

import androidx.lifecycle.AndroidViewModel

import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.location.Location
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.ToastUtils

import com.lidroid.xutils.BaseBean

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

import kotlin.math.max
import kotlin.math.min

class SelectionVideoViewModel(application: Application) : AndroidViewModel(application) {
    private val tag = "SelectionVideoViewModel"

    // 私有可变的 StateFlow，用于内部更新视频信息
    private val mutableVideoInfo = MutableStateFlow<SelectionVideoEntity?>(null)

    // 公开的 StateFlow，UI 观察这个状态
    val videoInfo: MutableStateFlow<SelectionVideoEntity?> = mutableVideoInfo

    // 根据返回的视频 url 来解析视频宽高
    fun readVideoSize(url: String): VideoSize {
        var width: Int
        var height: Int
        val media = MediaMetadataRetriever()
        try {
            media.setDataSource(url)
            // Called with no argument, getFrameAtTime returns a frame near the start, or null if
            // none can be decoded. The larger side becomes the height, so a 1920x1080 landscape
            // frame yields width 1080 and height 1920, and a null frame yields 0x0.
            media.getFrameAtTime()?.let { bitmap ->
                height = max(bitmap.width, bitmap.height)
                width = min(bitmap.width, bitmap.height)
            } ?: run {
                width = 0
                height = 0
            }
            return VideoSize(width, height)
        } finally {
            // Release runs in finally, so the retriever is freed even when setDataSource throws;
            // the exception still reaches the caller.
            media.release()
        }

    }

    // 发布动态
    fun postVideo(
        content: String,
        mp4: String,
        duration: String,
        cover: String,
        width: String,
        height: String,
        videoId: String,
        onSuccess: () -> Unit) {

        var request = ModelRequest<BaseBean>(
            1, HttpConstant.TOPIC.POST_VIDEO,
            object : ModelRequestListener<BaseBean> {

                override fun onAsyncResponse(bean: BaseBean) {

                }

                override fun onFailure(
                    e: HttpError,
                    errno: Int,
                    msg: String,
                    response: BaseBean
                ) {
                    ToastUtils.showToast("发布失败 errno：$errno ,msg = $msg")

                    FinderEventsManager.reportPostVideoResult("failure")

                }

                // onSuccess is invoked only on this path; a failure shows errno and msg in a toast
                // and reports "failure" but never calls the callback.
                override fun onResponse(response: BaseBean?) {
                    ToastUtils.showToast("发布成功")
                    FinderEventsManager.reportPostVideoResult("success")
                    onSuccess()

                }

            })
        request.addPostParameter("content", content)
        request.addPostParameter("mp4", mp4)
        request.addPostParameter("duration", duration)
        request.addPostParameter("cover", cover)
        request.addPostParameter("width", width)
        request.addPostParameter("height", height)
        request.addPostParameter("videoid", videoId)
        request.addPostParameter("mode", "1")
        request.addPostParameter("is_fast", "1")
        // Sent as longitude then latitude, comma-separated, for example "116.4,39.9".
        request.addPostParameter("point", "${Location.getLongitude()},${Location.getLatitude()}")
        HttpClient.executeAsync(request)

    }

    /**
     * Replaces the whole state with data, and passing null clears it. Because StateFlow conflates
     * equal values, setting a value equal to the current one notifies no collectors.
     */
    fun updateVideoInfo(data: SelectionVideoEntity?) {
        mutableVideoInfo.update {
            data
        }

    }

    data class VideoSize(val width: Int, val height: Int)

}
