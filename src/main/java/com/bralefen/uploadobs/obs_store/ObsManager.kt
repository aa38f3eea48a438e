/*
 * Uploads a local file to object storage in two network steps and reports the outcome through an
 * Either callback. The public upload methods check the file first. The first uploadFile overload
 * then describes the file (name, size, MD5, extension and media attributes chosen by ObsFileType)
 * and posts that description to HttpConstant.UploadOBS.a. The response supplies a requestId,
 * client credentials under "sdkInitConfig" and upload targets under "uploadInfo", which the second
 * overload puts one by one from a Dispatchers.IO coroutine, reporting each put to
 * HttpConstant.UploadOBS.b. The object keeps no mutable state: each upload builds its own
 * ObsClient and closes it in a finally block.
 */
package com.bralefen.uploadobs.obs_store

import android.text.TextUtils
import com.engine.logfile.LogManagerLite
import com.engine.utils.JSONUtils
import com.google.gson.Gson
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.Failure.FailureCodeMsg
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpClientNative
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonPostRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.upload.IUploadManager
import com.bralefen.uploadS3.UploadS3Manager
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.BitmapUtilsLite
import com.bralefen.utils.LivingLog
import com.bralefen.utils.MediaUtil
import com.bralefen.utils.SecurityUtils
import com.obs.services.ObsClient
import com.obs.services.ObsConfiguration
import com.obs.services.exception.ObsException
import com.obs.services.model.PutObjectResult
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

const val HUAWEI_APPID = "YOUR_HUAWEI_APPID"

object ObsManager : IUploadManager {
    private const val TAG = "ObsManager"

    /**
     * Returns null only for a null or missing file; any existing file gets an AudioInfo even when
     * the media can't be read. Duration is whole seconds after integer truncation, so a durationMs
     * of 95500 gives 95. The MD5 is computed over the whole file here, before any network call.
     */
    private fun buildAudioInfo(file: File?): AudioInfo? {
        if (file == null || !file.exists()) {
            return null
        }
        // When mediaInfo is null, the defaults are 120, 单声道 and 44.1f. A channel count above 1
        // gives 立体声. For example, a sampleRate of 44100 becomes a sampleRate of 44.1.
        val mediaInfo = MediaUtil.getMediaInfo(file.absolutePath)
        val audioInfo = AudioInfo(
            AudioAttr(
                duration = mediaInfo?.durationMs?.div(1000)?.toInt() ?: 120,
                audioChannel = if ((mediaInfo?.channelCount ?: 0) > 1) "立体声" else "单声道",
                sampleRate = mediaInfo?.sampleRate?.div(1000f) ?: 44.1f
            )
        ).apply {
            filePath = file.absolutePath
            name = file.name
            size = file.length()
            md5 = SecurityUtils.getFileMd5(file)
            // File.extension is "" for a name without a dot, so a file named "clip" is described
            // as "mp3".
            extension = if (TextUtils.isEmpty(file.extension)) "mp3" else file.extension
        }
        return audioInfo
    }

    /**
     * Plain description used for ObsFileType.FILE; extension is "" when the name has no dot, and
     * no media attributes are attached.
     */
    private fun buildFileInfo(file: File?): FileInfo? {
        if (file == null) {
            return null
        }
        var info: FileInfo? = null
        if (file.exists()) {
            info = FileInfo().apply {
                name = file.name
                size = file.length()
                md5 = SecurityUtils.getFileMd5(file)
                extension = file.extension
                filePath = file.absolutePath
            }
        }
        return info
    }

    /**
     * FILE is the only kind without its own builder, so it reaches the else branch and gets a
     * plain FileInfo.
     */
    private fun buildFileInfoByType(fileType: ObsFileType, file: File): FileInfo? {
        return when (fileType) {
            is ObsFileType.VIDEO -> buildVideoInfo(file)
            is ObsFileType.IMAGE -> buildImageInfo(file)
            is ObsFileType.AUDIO -> buildAudioInfo(file)
            is ObsFileType.LOG -> buildLogInfo(file)
            else -> buildFileInfo(file)
        }
    }

    /**
     * Unlike the audio and video builders, this also returns null when BitmapUtilsLite can't read
     * dimensions, so a file that isn't a readable image ends in uploadFile's -1 "file info"
     * failure.
     */
    private fun buildImageInfo(file: File): ImageInfo? {
        if (!file.exists()) {
            return null
        }
        val wh = BitmapUtilsLite.getImageDimensions(file.absolutePath)
        // x is sent as width and y as height.
        val info = wh?.let { ImageInfo(ImageAttr(width = it.x, height = it.y)) }
        info?.apply {
            filePath = file.absolutePath
            name = file.name
            size = file.length()
            md5 = SecurityUtils.getFileMd5(file)
            // The extension comes from MediaUtil.guessExtension rather than the file name, and a
            // null guess is stored as "".
            extension = MediaUtil.guessExtension(file.absolutePath, "") ?: ""
        }
        return info
    }

    private fun buildLogInfo(file: File?): FileInfo? {
        if (file == null) {
            return null
        }
        var info: FileInfo? = null
        if (file.exists()) {
            // The log time is when this description is built, not when the file was written.
            val attr = LogAttr(time = System.currentTimeMillis())
            info = LogInfo(attr).apply {
                name = file.name
                size = file.length()
                md5 = SecurityUtils.getFileMd5(file)
                extension = file.extension
                filePath = file.absolutePath
            }
        }
        return info
    }

    /**
     * Any existing file yields a VideoInfo, with defaults of 120 seconds, 130x140 and mono filling
     * in whatever can't be read.
     */
    private fun buildVideoInfo(file: File?): VideoInfo? {
        if (file == null || !file.exists()) {
            return null
        }
        // 视频时长，宽高，编码格式，声道数
        val mediaInfo = MediaUtil.getMediaInfo(file.absolutePath)
        // Width and height come only from the com.bralefen.utils.VideoInfo subtype. Any other
        // result gets 130 and 140.
        val utilsVideoInfo = mediaInfo as? com.bralefen.utils.VideoInfo

        // Encoding becomes "H264" only when mediaInfo is null. A non-null mediaInfo with a null
        // encoding sends "".
        val videoInfo = VideoInfo(
            VideoAttr(
                duration = mediaInfo?.durationMs?.div(1000)?.toInt() ?: 120,
                width = utilsVideoInfo?.width ?: 130,
                height = utilsVideoInfo?.height ?: 140,
                format = if (mediaInfo != null) mediaInfo.encoding ?: "" else "H264",
                audioChannel = when ((mediaInfo?.channelCount ?: 0) > 1) {
                    true -> "立体声"
                    false -> "单声道"
                }
            )
        ).apply {
            filePath = file.absolutePath
            name = file.name
            size = file.length()
            md5 = SecurityUtils.getFileMd5(file)
            // As with audio, a name without an extension is described as "mp4".
            extension = if (TextUtils.isEmpty(file.extension)) "mp4" else file.extension
        }
        return videoInfo
    }

    /**
     * Reports its own failure through onResult and returns false, so callers only need to return:
     * -2 for a null or empty path, -3 for a missing file. It runs again before the put, so a file
     * deleted while the first request is in flight still ends as -3.
     */
    private fun checkLocalFile(
        filePath: String?,
        onResult: (Either<FailureCodeMsg, ObsUploadResult>) -> Unit
    ): Boolean {
        if (filePath == null || TextUtils.isEmpty(
                filePath
            )
        ) {
            onResult(Either.Left(FailureCodeMsg(-2, "文件地址为空")))
            return false
        }
        if (!File(filePath).exists()) {
            onResult(Either.Left(FailureCodeMsg(-3, "文件不存在")))
            return false
        }
        return true
    }

    /**
     * Socket timeout 30000 and connection timeout 10000; the endpoint comes from the server's
     * config and may be null.
     */
    internal fun getObsConfig(endPoint: String?): ObsConfiguration {
        val config = ObsConfiguration()
        config.socketTimeout = 30000
        config.connectionTimeout = 10000
        config.endPoint = endPoint
        return config
    }

    /**
     * Tells the server how one put went. Nothing is sent when requestId is null, and runCatching
     * turns any exception into a Result that callers ignore, so reporting never changes what
     * onResult receives. The body has the form {"requestId":…, "status":{"success":…}}, and
     * "huaweiError" is added only on failure with an ObsException.
     */
    private fun reportUploadResult(
        requestId: String?,
        putObjectResult: PutObjectResult?,
        obsEx: ObsException?
    ): Result<Unit> {
        return runCatching {
            requestId?.let {
                // Success needs both a put result and no exception; a failed put that was not an
                // ObsException is reported as {"success":false} with no error details.
                val success = obsEx == null && putObjectResult != null
                val uploadStatus = LinkedHashMap<String, Any>()
                uploadStatus["success"] = success
                if (!success) {
                    obsEx?.let { it ->
                        val huaweiError = mapOf(
                            "status" to it.responseCode,
                            "code" to it.errorCode,
                            "desc" to it.errorMessage
                        )
                        uploadStatus["huaweiError"] = huaweiError
                    }
                }
                val params = mapOf<String, Any>(
                    "requestId" to requestId,
                    "status" to uploadStatus
                )

                val json = JSONUtils.toJson(params)
                // The report outcome is only logged, in both listener methods.
                HttpClientNative.executeAsync(JsonPostRequest(HttpConstant.UploadOBS.b, object : JsonRequestListener {
                    override fun onFailure(error: HttpError?, errno: Int, err: String?, data: JSONObject?) {
                        LivingLog.d(TAG, "report failed")
                    }
                    override fun onResponse(dataJson: JSONObject?) {
                        LivingLog.d(TAG, "report success")
                    }
                }, json))
            }
        }
    }

    /**
     * First step of an upload: validates and describes the file, requests upload targets, and
     * hands the parsed reply to the second overload. The body carries the fixed "1001", the
     * current user id, the scene, a one-element provider list ["Huawei"] and a one-element file
     * list.
     */
    @JvmStatic
    private fun uploadFile(
        scene: String,
        fileType: ObsFileType,
        file: File,
        onResult: (Either<FailureCodeMsg, ObsUploadResult>) -> Unit
    ) {
        // Checked before describing, so the builders below only see an existing file.
        if (!checkLocalFile(file.absolutePath, onResult)) {
            return
        }
        val fileInfo: FileInfo? = buildFileInfoByType(fileType, file)
        // A null description, for example from an unreadable image, stops here with -1 and sends
        // no request.
        if (fileInfo == null) {
            LogManagerLite.getInstance().i(
                TAG,
                "---getUploadUrl---文件信息有错误,filePath:" + file.absolutePath
            )
            onResult(
                Either.Left(
                    FailureCodeMsg(
                        -1,
                        "文件信息有错误"
                    )
                )
            )
            return
        }
        val fileList = listOf(fileInfo)
        val request = GetUploadRequestInfo(
            "1001",
            UserUtilsLite.getUserId(),
            scene,
            listOf("Huawei"),
            fileList,
        )
        LivingLog.d(TAG, "---getUploadUrl---filePath:" + file.absolutePath)
        val url = HttpConstant.UploadOBS.a
        // Only exceptions from serializing the request or from the executeAsync call itself reach
        // the catch below.
        try {
            val requestJson = JSONUtils.toJson(request)
            LivingLog.d(TAG, "---getUploadUrl---jsonObject:$requestJson")

            HttpClient.executeAsync(ObsRequest(url,
                object : JsonRequestListener {
                    override fun onFailure(
                        error: HttpError?,
                        errno: Int,
                        err: String?,
                        data: JSONObject?
                    ) {
                        // TextUtils.isEmpty is also true for null, so info always has a value and
                        // the !! below can't throw; the HTTP errno is passed through unchanged as
                        // the failure code.
                        val info = if (TextUtils.isEmpty(err)) "上传控件初始化失败" else err
                        LogManagerLite.getInstance().i(
                            TAG,
                            "---getUploadUrl---errno:$errno,err:$err,filePath:" + file.absolutePath
                        )
                        onResult(
                            Either.Left(
                                FailureCodeMsg(
                                    errno,
                                    info!!
                                )
                            )
                        )
                    }

                    // Turns the JSON reply into a GetUploadResponseInfo: requestId, one client
                    // Config and the list of upload targets. A null reply ends with -1.
                    override fun onResponse(dataJson: JSONObject?) {
                        val uploadResponseInfo: GetUploadResponseInfo
                        if (dataJson == null) {
                            onResult(Either.Left(Failure.FailureCodeMsg(-1, "dataJson is null")))
                            return
                        }
                        val gson = Gson()
                        // optString returns "" when the key is absent, and reportUploadResult then
                        // still sends a report because requestId is not null.
                        val requestId = dataJson.optString("requestId")
                        val fileInfo = mutableListOf<UploadInfo>()
                        var config: Config? = null
                        val sdkInitConfigArray = "huawei"
                        if (!TextUtils.isEmpty(sdkInitConfigArray)) {
                            // Every "sdkInitConfig" entry with a "huawei" object is parsed into
                            // Config, so a later entry overwrites an earlier one. With no such
                            // entry config stays null and the client is built with null
                            // credentials and endpoint.
                            val sdkInitConfigJsonArray = dataJson.optJSONArray("sdkInitConfig")
                            val sdkLen = sdkInitConfigJsonArray?.length() ?: 0
                            for (i in 0 until sdkLen) {
                                val itemObject =
                                    sdkInitConfigJsonArray?.optJSONObject(
                                        i
                                    )
                                        ?: continue
                                if (itemObject.has("huawei")) {
                                    itemObject.optJSONObject("huawei")?.let {
                                        config = gson.fromJson(it.toString(), Config::class.java)
                                    }
                                }
                            }

                            // Only "uploadInfo" entries with a "huawei" key become targets. Bucket
                            // and object names come from the nested object, while url and payload
                            // come from the entry itself. optString gives "" for a missing url or
                            // payload.
                            val uploadInfojsonArray = dataJson.optJSONArray("uploadInfo")
                            val infoLen = uploadInfojsonArray?.length() ?: 0
                            for (j in 0 until infoLen) {
                                val itemUpLoadObject =
                                    uploadInfojsonArray?.optJSONObject(
                                        j
                                    ) ?: continue
                                if (itemUpLoadObject.has("huawei")) {
                                    val huawei = itemUpLoadObject.optJSONObject("huawei")
                                    val bucketName = huawei?.optString("bucketName")
                                    val objectName = huawei?.optString("objectName")
                                    val url = itemUpLoadObject.optString("url")
                                    val payload = itemUpLoadObject.optString("payload")
                                    fileInfo.add(
                                        UploadInfo(
                                            bucketName,
                                            objectName,
                                            url,
                                            payload
                                        )
                                    )
                                }
                            }

                            uploadResponseInfo = GetUploadResponseInfo(
                                requestId,
                                "huawei",
                                config,
                                fileInfo
                            )

                            // An empty target list still goes on, and ends as the -1 "init failed"
                            // Left once no put has run.
                            uploadFile(file, uploadResponseInfo, onResult)
                        } else {
                            onResult(
                                Either.Left(
                                    FailureCodeMsg(
                                        -1,
                                        "上传控件初始化失败"
                                    )
                                )
                            )
                        }
                    }

                }, requestJson))
        } catch (exp: Exception) {
            val err = if (TextUtils.isEmpty(exp.message)) "上传控件初始化失败" else exp.message
            LogManagerLite.getInstance().i(
                TAG,
                "---getUploadUrl---err:$err,filePath:" + file.absolutePath
            )
            onResult(
                Either.Left(
                    FailureCodeMsg(
                        -1,
                        err!!
                    )
                )
            )
        }
    }

    /**
     * Adapts the Either result to UploadS3Listener. The first onFailed argument is 1 for a file
     * that fails the pre-check (with code 0) and 2 for any later failure, which carries the
     * FailureCodeMsg code. Unlike checkLocalFile, this also rejects an empty file.
     */
    override fun uploadAudioToS3(scene: String, file: File?, callback: UploadS3Manager.UploadS3Listener?) {
        if (file == null || !file.exists() || file.length() <= 0) {
            LogManagerLite.getInstance().i(TAG, "uploadAudioToS3 file verify error")
            callback?.onFailed(
                1,
                0,
                "file verify error", ""
            )
            return
        }
        uploadFile(scene, ObsFileType.AUDIO, file) { result ->
                result.either({ fail ->
                    callback?.onFailed(
                        2,
                        fail.code,
                        fail.msg,
                        ""
                    )
                    LivingLog.i(TAG,"uploadAudioToS3 failure ${fail.code} ${fail.msg}" )
                }) { success ->
                    val task = UploadS3Manager.UploadS3Task(1)
                    // A Right always has at least one entry, but only the first target's url is
                    // passed on.
                    val url = success.list.getOrNull(0)?.url
                    task.addUrl(url)
                    callback?.onSuccess(task)
                    LivingLog.i(TAG,"uploadAudioToS3 success ${success.list}" )
                }
        }
    }

    /**
     * Same flow and failure codes as uploadAudioToS3, with the file described as an IMAGE, so an
     * unreadable image fails with code 2 and -1.
     */
    override fun uploadImageToS3(scene: String, file: File?, callback: UploadS3Manager.UploadS3Listener?) {
        if (file == null || !file.exists() || file.length() <= 0) {
            LogManagerLite.getInstance().i(TAG, "uploadImageToS3 file verify error")
            callback?.onFailed(
                1,
                0,
                "file verify error", ""
            )
            return
        }
        uploadFile(scene, ObsFileType.IMAGE, file) { result ->
            result.either({ fail ->
                callback?.onFailed(
                    2,
                    fail.code,
                    fail.msg,
                    ""
                )
                LivingLog.i(TAG,"uploadImageToS3 failure ${fail.code} ${fail.msg}" )
            }) { success ->
                val task = UploadS3Manager.UploadS3Task(1)
                val writeValues = success.list.getOrNull(0)?.url
                task.addUrl(writeValues)
                callback?.onSuccess(task)
                LivingLog.i(TAG,"uploadImageToS3 success ${success.list}" )
            }
        }
    }

    /**
     * Same flow and failure codes as uploadAudioToS3, with a plain FILE description and no media
     * attributes.
     */
    override fun uploadOthersToS3(scene: String, file: File?, callback: UploadS3Manager.UploadS3Listener?) {
        if (file == null || !file.exists() || file.length() <= 0) {
            LogManagerLite.getInstance().i(TAG, "uploadOthersToS3 file verify error")
            callback?.onFailed(
                1,
                0,
                "file verify error", ""
            )
            return
        }
        uploadFile(scene, ObsFileType.FILE, file) { result ->
            result.either({ fail ->
                callback?.onFailed(
                    2,
                    fail.code,
                    fail.msg,
                    ""
                )
                LivingLog.i(TAG,"uploadOthersToS3 failure ${fail.code} ${fail.msg}" )
            }) { success ->
                val task = UploadS3Manager.UploadS3Task(1)
                val writeValues = success.list.getOrNull(0)?.url
                task.addUrl(writeValues)
                callback?.onSuccess(task)
                LivingLog.i(TAG,"uploadOthersToS3 success ${success.list}" )
            }
        }
    }

    /**
     * Same flow and failure codes as uploadAudioToS3, with the file described by buildVideoInfo.
     */
    override fun uploadVideoToS3(scene: String, file: File?, callback: UploadS3Manager.UploadS3Listener?) {
        if (file == null || !file.exists() || file.length() <= 0) {
            LogManagerLite.getInstance().i(TAG, "uploadVideoToS3 file verify error")
            callback?.onFailed(
                1,
                0,
                "file verify error", ""
            )
            return
        }
        uploadFile(scene, ObsFileType.VIDEO(false), file) { result ->
            result.either({ fail ->
                callback?.onFailed(
                    2,
                    fail.code,
                    fail.msg,
                    ""
                )
                LivingLog.i(TAG,"uploadVideoToS3 failure ${fail.code} ${fail.msg}" )
            }) { success ->
                val task = UploadS3Manager.UploadS3Task(1)
                val url = success.list.getOrNull(0)?.url
                task.addUrl(url)
                callback?.onSuccess(task)
                LivingLog.i(TAG,"uploadVideoToS3 success ${success.list}" )
            }
        }
    }

    /**
     * JsonRequestListener variant of uploadImageToS3. A pre-check failure gives errno 0 and a null
     * HttpError; a later failure passes the FailureCodeMsg code as errno. Success builds
     * {"data":[{"url":u,"payload":{"thumb":t}}]} from the first target only.
     */
    fun uploadImage(scene: String, file: File?, callback: JsonRequestListener?) {
        if (file == null || !file.exists() || file.length() <= 0) {
            LogManagerLite.getInstance().i(TAG, "uploadImageToS3 file verify error")
            callback?.onFailure(
                null,
                0,
                "file verify error", null
            )
            return
        }
        uploadFile(scene, ObsFileType.IMAGE, file) { result ->
            result.either({ fail ->
                callback?.onFailure(null, fail.code, fail.msg, null)
                LivingLog.i(TAG,"uploadImageToS3 failure ${fail.code} ${fail.msg}" )
            }) { success ->
                val task = UploadS3Manager.UploadS3Task(1)
                val url = success.list.getOrNull(0)?.url
                val payload = success.list.getOrNull(0)?.payload
                val thumb = payload?.thumb
                // 缩略图为空时使用原图地址
                val list =JSONArray().put(JSONObject().put("url", url).put("payload", JSONObject().put("thumb", if (thumb.isNullOrEmpty()) url else thumb)))

                val data = JSONObject().put("data", list)
                task.addUrl(url)
                callback?.onResponse(data)
                LivingLog.i(TAG,"uploadImageToS3 success ${success.list}" )
            }
        }
    }

    /**
     * Second step: puts the local file into every target in order on Dispatchers.IO, reports each
     * put, and completes onResult exactly once on Dispatchers.Main. A put failure gives -4 and
     * stops the loop; any other exception, such as building the client or parsing a payload, gives
     * -5.
     */
    private fun uploadFile(file: File,
                           responseInfo: GetUploadResponseInfo,
                           onResult: (Either<FailureCodeMsg, ObsUploadResult>) -> Unit) {

        // 校验文件是否存在
        if (!checkLocalFile(file.absolutePath, onResult)) {
            return
        }

        // The upload runs in a coroutine, and every onResult call from it is switched through
        // withContext(Dispatchers.Main). That keeps callers on one dispatcher whether the upload
        // succeeds, the put fails, or something else throws.
        GlobalScope.launch(Dispatchers.IO) {
            var obsClient: ObsClient? = null
            val requestId = responseInfo.requestId
            try {
                val config = responseInfo.config
                // All targets share one client built from the reply's single Config.
                obsClient = ObsClient(config?.accessKey, config?.secretKey, config?.securityToken, getObsConfig(config?.endpoint))
                val result = ObsUploadResult()
                responseInfo.uploadInfos?.forEach { uploadInfo ->
                    val objectName = uploadInfo.objectName
                    val bucketName = uploadInfo.bucketName
                    val objectUrl = uploadInfo.url
                    // The payload string is parsed before the put, so a malformed payload goes to
                    // the outer catch as -5 without any upload.
                    val payload: Payload? = JSONUtils.fromJson(Payload::class.java, uploadInfo.payload)
                    LivingLog.i(TAG, "config---${responseInfo.config}  uploadInfo--${uploadInfo}  path:${file.absolutePath}")

                    try {
                        // Every target receives the same whole local file, read again from its
                        // path for each put.
                        val putObjectResult = obsClient.putObject(bucketName, objectName, File(file.absolutePath))
                        reportUploadResult(requestId, putObjectResult, null)

                    } catch ( putE: Exception) {
                        // The caller gets the -4 result before the failure is reported. A non-OBS
                        // exception gives a null here, so the report carries no error details.
                        val me = putE as? ObsException
                        LogManagerLite.getInstance().i(TAG,"config---${responseInfo.config}  uploadInfo--${uploadInfo}  path:${file.absolutePath}")
                        LogManagerLite.getInstance().logError(TAG, putE.toString())
                        withContext(Dispatchers.Main) {
                            onResult(Either.Left(FailureCodeMsg(-4, "文件上传失败:$putE")))
                        }
                        reportUploadResult(requestId, null, me)
                        // Leaves the coroutine and skips the remaining targets, but the finally
                        // block below still closes the client.
                        return@launch
                    }

                    // The returned url is the server-given one from uploadInfo; nothing from
                    // putObjectResult reaches the caller.
                    val obsUploadFile = ObsUploadFile(objectUrl, payload)
                    result.list.add(obsUploadFile)
                }
                // Right is sent only after every entry was put. When uploadInfos is null or empty,
                // the list stays empty and a -1 Left is reported instead.
                withContext(Dispatchers.Main) {
                    if (result.list.isEmpty()) {
                        onResult(Either.Left(FailureCodeMsg(-1, "上传控件初始化失败")))
                    } else {
                        onResult(Either.Right(result))
                    }
                }
            } catch (exp: Exception) {
                LogManagerLite.getInstance().i(TAG, "err:${exp.message},filePath:${file.absolutePath},config::${responseInfo.config}")
                withContext(Dispatchers.Main) {
                    onResult(Either.Left(FailureCodeMsg(-5, "文件上传失败:$exp")))
                }
            } finally {
                // Only an IOException from close is caught, and it is just logged because the
                // result has already been delivered.
                try {
                    obsClient?.close()
                } catch (ex: IOException) {
                    LogManagerLite.getInstance().i(TAG, "obsClient.close异常:${ex.message}")
                }
            }
        }
    }

    override fun cancle() {}
}
