package com.bralefen.dynamicpublish.task

import com.bralefen.dynamicpublish.bean.PicturePublishData
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.uploadS3.UploadS3Manager
import com.lidroid.xutils.BaseBean
import java.io.File

/**
 * Uploads the photos one after another (their copy where one was made), then publishes the text
 * with the uploaded addresses in the photos' order. A photo that fails to upload fails the task.
 */
class PicturePublishTask(val data: PicturePublishData) : PublishTask() {

    override fun start(callback: Callback) {
        uploadNext(0, ArrayList(), callback)
    }

    private fun uploadNext(index: Int, urls: ArrayList<String>, callback: Callback) {
        if (index >= data.photoList.size) {
            publish(urls, callback)
            return
        }
        val photo = data.photoList[index]
        val path = photo.copyPath ?: photo.path
        if (path.isNullOrEmpty()) {
            callback.onFailed(this, null)
            return
        }
        UploadS3Manager().uploadImage("dynamic", File(path), object : UploadS3Manager.UploadS3Listener {
            override fun onSuccess(task: UploadS3Manager.UploadS3Task) {
                val url = task.urls.firstOrNull()
                if (url.isNullOrEmpty()) {
                    callback.onFailed(this@PicturePublishTask, null)
                    return
                }
                urls.add(url)
                uploadNext(index + 1, urls, callback)
            }

            override fun onFailed(errorState: Int, statusCode: Int, errorMsg: String?, extra: String?) {
                callback.onFailed(this@PicturePublishTask, errorMsg)
            }
        })
    }

    private fun publish(urls: List<String>, callback: Callback) {
        val request = ModelRequest<BaseBean>(HttpRequest.METHOD_POST, HttpConstant.FEED.PUBLISH_PICTURE, object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(bean: BaseBean?) {}

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: BaseBean?) {
                callback.onFailed(this@PicturePublishTask, msg)
            }

            override fun onResponse(bean: BaseBean?) {
                callback.onSuccess(this@PicturePublishTask)
            }
        })
        request.addPostParameter("content", data.content ?: "")
        request.addPostParameter("images", urls.joinToString(","))
        request.addPostParameter("tags", data.tags.joinToString(","))
        request.addPostParameter("users", data.users.joinToString(","))
        request.addPostParameter("location", if (data.hasLocation) data.location ?: "" else "")
        request.addPostParameter("coordinates", data.coordinates ?: "")
        request.addPostParameter("province", data.province ?: "")
        request.addPostParameter("city", data.city ?: "")
        request.addPostParameter("district", data.district ?: "")
        request.addPostParameter("notify_fans", if (data.notifyFans) "1" else "0")
        request.addPostParameter("song_url", data.songUrl ?: "")
        request.addPostParameter("ai_switch", data.aiSwitch ?: "")
        request.addPostParameter("self_declaration", data.selfDeclaration ?: "")
        request.addPostParameter("repost_url", data.repostUrl ?: "")
        request.addPostParameter("get_feed", if (shouldGetFeed) "1" else "0")
        HttpClient.executeAsync(request)
    }
}
