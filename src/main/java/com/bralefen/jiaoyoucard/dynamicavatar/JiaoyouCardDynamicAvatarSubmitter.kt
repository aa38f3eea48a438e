/*
 * Turns a dynamic-avatar edit result into a saved avatar. It first copies the edited video and its
 * static image to readable files on a background thread. It then uploads the video, uploads the
 * image, and sends both resulting URLs in a motion-apply request, each step starting only after
 * the previous one succeeds. A non-member error opens the card page instead of reporting failure.
 * Every outcome reaches the caller's Callback through the main-thread handler.
 */
package com.bralefen.jiaoyoucard.dynamicavatar

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditResult
import com.bralefen.h5.H5UrlConstants
import com.bralefen.jiaoyoucard.api.JiaoyouCardServices
import com.bralefen.jiaoyoucard.api.model.OpenJiaoyouCardPageParams
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.req.AvatarMotionApplyRequest
import com.bralefen.uploadS3.UploadS3Manager
import com.lidroid.xutils.BaseBean
import java.io.File
import java.util.Locale
import java.util.concurrent.Executors

/**
 * The default uploader is created per submitter, but the copy executor lives in the companion and
 * is shared by all instances.
 */
class JiaoyouCardDynamicAvatarSubmitter(
    private val uploader: UploadS3Manager = UploadS3Manager(),
) {
    /**
     * Each branch in the submitter ends by calling exactly one of these methods, always posted to
     * the main thread.
     */
    interface Callback {
        fun onAvatarReady(staticAvatarUrl: String, dynamicAvatarMp4Url: String)
        fun onPageOpened()
        fun onFailure(message: String)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    fun submitEditResult(
        context: Context,
        result: DynamicAvatarEditResult,
        callback: Callback,
    ) {
        // Copying runs on the single shared thread, so copies from overlapping submissions happen
        // one after another and never in parallel.
        executor.execute {
            // Only the copy step uses the application context. The original context is passed on
            // and is the one later given to the navigation service.
            val appContext = context.applicationContext
            val videoFile = copyUriToCache(
                context = appContext,
                uri = result.outputVideoUri,
                filePrefix = "dynamic_avatar_video",
                fallbackExtension = "mp4"
            )
            val imageFile = copyUriToCache(
                context = appContext,
                uri = result.staticAvatarImageUri,
                filePrefix = "dynamic_avatar_image",
                fallbackExtension = "jpg"
            )
            // If either file is missing, nothing is uploaded, so a partial avatar is never
            // submitted.
            if (videoFile == null || imageFile == null) {
                postFailure(callback, "无法读取动态头像文件，请重新编辑")
                return@execute
            }
            uploadAvatarVideo(context, videoFile, imageFile, callback)
        }
    }

    private fun applyMotion(
        context: Context,
        staticAvatarUrl: String,
        dynamicAvatarMp4Url: String,
        callback: Callback,
    ) {
        AvatarMotionApplyRequest.applyAvatarMotion(
            staticAvatarUrl,
            dynamicAvatarMp4Url,
            object : ModelRequestListener<BaseBean> {
                // Only onResponse counts as success. The async hook is ignored, and the response
                // body is not inspected.
                override fun onAsyncResponse(response: BaseBean?) = Unit

                override fun onResponse(response: BaseBean?) {
                    postSuccess(callback, staticAvatarUrl, dynamicAvatarMp4Url)
                }

                override fun onFailure(
                    e: HttpError?,
                    errno: Int,
                    errmsg: String?,
                    response: BaseBean?
                ) {
                    // 2900: the user is not a card member, so the card purchase page is opened instead
                    if (errno == 2900) {
                        postOpenCardPage(context, callback)
                    } else {
                        postFailure(
                            callback,
                            errmsg?.takeIf { it.isNotBlank() } ?: "动态头像保存失败，请重试"
                        )
                    }
                }
            }
        )
    }

    private fun postSuccess(
        callback: Callback,
        staticAvatarUrl: String,
        dynamicAvatarMp4Url: String,
    ) {
        mainHandler.post { callback.onAvatarReady(staticAvatarUrl, dynamicAvatarMp4Url) }
    }

    private fun postOpenCardPage(context: Context, callback: Callback) {
        mainHandler.post {
            try {
                // This runs inside the posted block, so the page is opened on the main thread.
                // onPageOpened is reached only if open returns without throwing.
                JiaoyouCardServices.navigationService.open(
                    context,
                    OpenJiaoyouCardPageParams(
                        buildH5Url(),
                        "jiaoyou_card_dynamic_avatar",
                        "avatar_motion_apply_non_member",
                        true,
                        0.7f,
                        true
                    )
                )
                callback.onPageOpened()
            } catch (throwable: Throwable) {
                // Any throwable from building the URL or opening the page is reported as a failure
                // rather than propagating out of the handler.
                callback.onFailure(throwable.message?.takeIf { it.isNotBlank() } ?: "椒友卡开通页打开失败，请重试")
            }
        }
    }

    private fun buildH5Url(): String {
        // Adds the "from" query parameter to the configured card URL, keeping any parameters the
        // base URL already has.
        return Uri.parse(H5UrlConstants.JIAOYOU_CARD_OPEN_URL)
            .buildUpon()
            .appendQueryParameter("from", "dynamic_avata")
            .build()
            .toString()
    }

    /**
     * This is the second upload. It starts only after the video URL is known, and that URL is
     * carried through to applyMotion.
     */
    private fun uploadAvatarImage(
        context: Context,
        dynamicAvatarMp4Url: String,
        imageFile: File,
        callback: Callback,
    ) {
        uploader.uploadImage(
            "dynamic_avatar",
            imageFile,
            object : UploadS3Manager.UploadS3Listener {
                override fun onSuccess(task: UploadS3Manager.UploadS3Task?) {
                    val staticAvatarUrl = firstUrlOf(task)
                    if (staticAvatarUrl.isNullOrBlank()) {
                        postFailure(callback, "静态头像上传失败，请重试")
                        return
                    }
                    applyMotion(context, staticAvatarUrl, dynamicAvatarMp4Url, callback)
                }

                override fun onFailed(ret: Int, errorNo: Int, errorMsg: String?, taskId: String?) {
                    postFailure(callback, errorMsg?.takeIf { it.isNotBlank() } ?: "静态头像上传失败，请重试")
                }
            }
        )
    }

    /**
     * This is the first network step. The image upload starts from its success branch, so the two
     * uploads never overlap.
     */
    private fun uploadAvatarVideo(
        context: Context,
        videoFile: File,
        imageFile: File,
        callback: Callback,
    ) {
        uploader.uploadVideo(
            "dynamic_avatar",
            videoFile,
            object : UploadS3Manager.UploadS3Listener {
                override fun onSuccess(task: UploadS3Manager.UploadS3Task?) {
                    val dynamicAvatarMp4Url = firstUrlOf(task)
                    if (dynamicAvatarMp4Url.isNullOrBlank()) {
                        postFailure(callback, "动态头像视频上传失败，请重试")
                        return
                    }
                    uploadAvatarImage(context, dynamicAvatarMp4Url, imageFile, callback)
                }

                override fun onFailed(ret: Int, errorNo: Int, errorMsg: String?, taskId: String?) {
                    postFailure(callback, errorMsg?.takeIf { it.isNotBlank() } ?: "动态头像视频上传失败，请重试")
                }
            }
        )
    }

    /**
     * Returns null when the task is null, the task has no URL list, the list is empty, or the
     * first entry is blank. Later URLs are never used.
     */
    private fun firstUrlOf(task: UploadS3Manager.UploadS3Task?): String? {
        return task?.urls?.firstOrNull()?.takeIf { it.isNotBlank() }
    }

    private fun copyUriToCache(
        context: Context,
        uri: Uri,
        filePrefix: String,
        fallbackExtension: String,
    ): File? {
        // Null means the source cannot be read. submitEditResult treats that as a user-facing
        // failure.
        if (uri == Uri.EMPTY) return null
        if (uri.scheme == "file") {
            // File URIs are used in place without copying, provided the file is readable.
            return uri.path?.let { File(it) }?.takeIf { it.canRead() }
        }
        return try {
            val extension = resolveFileExtension(context, uri, fallbackExtension)
            val outDir = File(context.cacheDir, "jiaoyou_card_dynamic_avatar")
            if (!outDir.exists()) {
                outDir.mkdirs()
            }
            // The timestamp keeps names unique between runs. For example, prefix
            // "dynamic_avatar_video" at millis 12345 with extension mp4 gives
            // dynamic_avatar_video_12345.mp4.
            val outFile = File(outDir, "${filePrefix}_${System.currentTimeMillis()}.$extension")
            // A null stream from the resolver returns null before any size check.
            context.contentResolver.openInputStream(uri)?.use { input ->
                outFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            } ?: return null
            // A copy that produced zero bytes is rejected, so an empty file is never uploaded.
            outFile.takeIf { it.canRead() && it.length() > 0L }
        } catch (_: Exception) {
            null
        }
    }

    private fun resolveFileExtension(
        context: Context,
        uri: Uri,
        fallbackExtension: String,
    ): String {
        // The MIME type comes first. For example, video/mp4 maps to "mp4". If there is no type or
        // it is unmapped, the extension is taken from the URI text, and the fallback is used only
        // when both are blank.
        val mimeType = context.contentResolver.getType(uri)
        val mimeExtension = mimeType
            ?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
            ?.let { normalizeExtension(it) }
        if (!mimeExtension.isNullOrBlank()) {
            return mimeExtension
        }
        val uriExtension = normalizeExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
        return uriExtension.ifBlank { fallbackExtension }
    }

    /**
     * Returns an empty string for null input. For example, "Clip.MP4?x=1#t" is lowercased, loses
     * its query and fragment, and yields "mp4" after the last dot.
     */
    private fun normalizeExtension(extension: String?): String {
        val rawExtension = extension.orEmpty()
            .lowercase(Locale.US)
            .substringBefore('?')
            .substringBefore('#')
        return rawExtension.substringAfterLast('.')
    }

    private fun postFailure(callback: Callback, message: String) {
        // Failures from the executor thread and from upload or network listeners all reach the
        // caller on the main looper.
        mainHandler.post { callback.onFailure(message) }
    }

    private companion object {
        private val executor = Executors.newSingleThreadExecutor()
    }
}
