/*
 * Uploads local files through UploadS3Manager and reports each outcome to React Native as a
 * "uploadImgCallBack" device event. uploadImg sends a single image. doUploadVideo chains a video
 * upload and then an image upload, so the image starts only after a video URL is known. Both paths
 * report through callRN, where errcode 0 means success and -1 or the upload's code means failure.
 * Each call creates its own manager, so separate calls share no state.
 */
package com.bralefen.base.rn.calculator

import android.text.TextUtils
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.bralefen.env.AppEnvLite
import com.bralefen.main.focus.event.UploadImgResult
import com.bralefen.uploadS3.UploadS3Manager
import com.bralefen.utils.ToastUtils
import java.io.File

object UploadImgHelper {
    /**
     * Packs the four result fields into a bridge map and emits it on the JS device emitter. If
     * getJSModule gives null, the event is dropped.
     */
    private fun callRN(result: UploadImgResult, reactContext: ReactContext) {
        "callRN() errcode : ${result.errcode}"

        "callRN() errorMsg : ${result.errorMsg}"

        "callRN() imgUrl : ${result.imgUrl}"

        "callRN() videoUrl : ${result.videoUrl}"

        val params: WritableMap = Arguments.createMap()
        params.putInt("errcode", result.errcode)
        params.putString("errorMsg", result.errorMsg)
        params.putString("imgUrl", result.imgUrl)
        params.putString("videoUrl", result.videoUrl)

        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit("uploadImgCallBack", params)
    }

    // 先上传视频，成功后再上传图片，最后把两个地址一起回传给 RN
    fun doUploadVideo(videoPath: String?, imagePath: String?, reactContext: ReactContext?) {
        "videoPath : $videoPath imagePath : $imagePath"
        // Without a React context no result can be reported, so the method stops before showing
        // any toast.
        if (reactContext == null) return

        // Missing paths or missing files only show a toast, so the JS side receives no callback
        // event in these cases.
        if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(imagePath)) {
            ToastUtils.showToast(AppEnvLite.getContext(), "视频上传失败")
            return
        }
        val videoFile = File(videoPath)
        val imgFile = File(imagePath)
        if (!videoFile.exists() || !imgFile.exists()) {
            ToastUtils.showToast(AppEnvLite.getContext(), "视频上传失败")
            return
        }

        val defError = "视频上传失败"

        val manager = UploadS3Manager()
        manager.uploadVideo(videoFile, object : UploadS3Manager.UploadS3Listener {
            override fun onFailed(errno: Int, errorCode: Int, errorMsg: String, bucket: String) {
                // An empty message from the uploader falls back to defError.
                val error = if (TextUtils.isEmpty(errorMsg)) defError else errorMsg
                "failed -> errorMsg : $error"
                callRN(UploadImgResult(-1, error, ""), reactContext)
            }

            override fun onSuccess(response: UploadS3Manager.UploadS3Task) {
                // Only the first URL is used. A null or empty list, or a blank first entry, is
                // reported as a failure.
                if (response.urls != null  && response.urls.isNotEmpty() && !TextUtils.isEmpty(response.urls[0])) {
                    val videoUrl = response.urls[0]
                    "success -> videoUrl : $videoUrl"
                    // The same manager uploads the image from inside the video success callback,
                    // which keeps videoUrl in scope for the final result.
                    manager.uploadImage(imgFile, object : UploadS3Manager.UploadS3Listener {
                        override fun onFailed(errno: Int, errorCode: Int, errorMsg: String, bucket: String) {
                            val error = if (TextUtils.isEmpty(errorMsg)) defError else errorMsg
                            "failed -> errorMsg : $error"
                            callRN(UploadImgResult(-1, error, ""), reactContext)
                        }

                        override fun onSuccess(response: UploadS3Manager.UploadS3Task) {
                            if (response.urls != null && response.urls.isNotEmpty() && !TextUtils.isEmpty(response.urls[0])) {
                                val imageUrl = response.urls[0]
                                "success -> imageUrl : $imageUrl"
                                // Only this branch carries both URLs, for example errcode 0 with
                                // imgUrl and videoUrl set. Every failure uses the three-argument
                                // form with an empty image URL.
                                callRN(
                                    UploadImgResult(0, "", imageUrl, videoUrl),
                                    reactContext
                                )
                            } else {
                                callRN(UploadImgResult(-1, defError, ""), reactContext)
                            }
                        }

                    })
                } else {
                    callRN(UploadImgResult(-1, defError, ""), reactContext)
                }
            }

        })
    }

    fun uploadImg(filePath: String?, reactContext: ReactContext?) {
        "filePath : $filePath"
        if (reactContext == null) return

        // Unlike doUploadVideo, an empty path is reported to React Native as an event instead of a
        // toast.
        if (filePath.isNullOrEmpty()) {
            callRN(UploadImgResult(-1, "图片上传失败", ""), reactContext)
            return
        }
        val file = File(filePath)
        val manager = UploadS3Manager()
        manager.uploadImage(file, object : UploadS3Manager.UploadS3Listener {
            override fun onFailed(errno: Int, errorCode: Int, errorMsg: String?, bucket: String?) {
                // Here errcode is the uploader's errorCode rather than -1, and a null message
                // falls back to the fixed failure text.
                callRN(UploadImgResult(errorCode, errorMsg ?: "图片上传失败", ""), reactContext)
            }

            override fun onSuccess(response: UploadS3Manager.UploadS3Task?) {
                // Unlike the video flow, a blank first URL is still sent as a success with errcode
                // 0.
                if (response != null && response.urls != null && response.urls.isNotEmpty()) {
                    callRN(UploadImgResult(0, "", response.urls[0]), reactContext)
                } else {
                    callRN(UploadImgResult(-1, "图片上传失败", ""), reactContext)
                }
            }
        })
    }
}
