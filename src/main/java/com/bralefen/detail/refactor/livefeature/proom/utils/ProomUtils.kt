package com.bralefen.detail.refactor.livefeature.proom.utils

import com.bralefen.detail.refactor.livefeature.proom.bean.UploadImageResultBean
import com.bralefen.uploadS3.UploadS3Manager
import java.io.File
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundsBean
import android.app.Activity
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.picturecreate.PhotoPickJumpHelper

/** Party room helpers (written for the build from their callers). */
object ProomUtils {
    /**
     * A background with nothing to show (no picture, no video, no downloaded file) releases the
     * room's background rather than setting one.
     */
    @JvmStatic
    fun isReleaseBackground(background: PRoomBackgroundBean?): Boolean =
        background == null || (background.image.isNullOrEmpty() && background.dynamic_background.isNullOrEmpty() &&
            background.fileName.isNullOrEmpty())

    /**
     * The backgrounds of one chooser page for party room [proomId]: from the page's own [url], or
     * the room's background list when the page names none.
     */
    @JvmStatic
    fun requestBackgrounds(url: String?, proomId: String, listener: ModelRequestListener<PRoomBackgroundsBean>) {
        val request = ModelRequest(if (url.isNullOrEmpty()) HttpConstant.Proom.GET_BACKGROUNDS else url, listener)
        request.addGetParameter("proom_id", proomId)
        HttpClient.executeAsync(request)
    }

    /**
     * Opens the album for one background: a picture, or a picture or video when [showType] is
     * "INTENT_SHOW_BOTH". The pick comes back to [activity]'s result under [requestCode].
     */
    @JvmStatic
    fun openBackgroundPicker(activity: Activity?, requestCode: Int, showType: String) {
        activity ?: return
        PhotoPickJumpHelper.jumpSingleShowPick(activity, showType, requestCode)
    }

    /**
     * Uploads a party room picture ([scene] "live" for a cover, "avatar" for an avatar); the
     * listener gets the picture's address, or the upload's error.
     */
    @JvmStatic
    fun uploadImage(file: File, scene: String, listener: ModelRequestListener<UploadImageResultBean>) {
        UploadS3Manager().uploadImage(scene, file, object : UploadS3Manager.UploadS3Listener {
            override fun onSuccess(task: UploadS3Manager.UploadS3Task) {
                val result = UploadImageResultBean()
                result.url = task.getUrls().firstOrNull().orEmpty()
                listener.onResponse(result)
            }

            override fun onFailed(errorState: Int, statusCode: Int, errorMsg: String?, extra: String?) {
                listener.onFailure(null, errorState, errorMsg, null)
            }
        })
    }
}
