/*
 * Uploads one local file through PresignedUploadSingleFlow and gives the outcome to a caller's
 * listener, either as an UploadS3Manager.UploadS3Task or as a JSON object in the {"data":[...]}
 * shape. Each public entry point checks the file on the calling thread. It then launches a
 * coroutine on Dispatchers.Default that hashes the file, opens a stream, builds the flow input and
 * waits on executeUploadSuspend, which turns the flow's callback into a suspending call. Once the
 * coroutine runs, listeners are called on Dispatchers.Main. Overloads without GeneralParams fill
 * them in through createGeneralParams and delegate, and the object keeps no state between calls.
 */
package com.bralefen.uploadS3

import com.engine.logfile.LogManagerLite
import com.bralefen.network.HttpClientNative
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.storage.models.GeneralParams
import com.bralefen.storage.workflow.PresignedUploadSingleFlow
import com.bralefen.storage.workflow.WorkflowHelpers
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.SecurityUtils
import com.bralefen.utils.StringUtilsLite

import java.io.File
import java.io.FileInputStream

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.io.use
import kotlin.jvm.JvmStatic

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/***
 * 帮助类，通过 PresignedUploadSingleFlow 上传文件
 */
@DelicateCoroutinesApi
object UploadS3ManagerHelper {

    /**
     * 构建标准的 UploadJson 格式: {"data":[{"url":"...","payload":{"thumb":"..."}}]}
     */
    @JvmStatic
    fun buildUploadJson(url: String, rawPayload: String?): JSONObject {
        // The result always holds exactly one data entry. For example, url "u" with a null or "{}"
        // rawPayload gives {"data":[{"url":"u","payload":{"thumb":"u"}}]}, while a rawPayload of
        // {"thumb":"t"} makes the thumb "t".
        val uploadJson = JSONObject()
        val dataArray = JSONArray()

        val dataObject = JSONObject()
        dataObject.put("url", url)

        val payload = JSONObject()
        if (!rawPayload.isNullOrEmpty()) {
            // A non-empty rawPayload that is not valid JSON makes this constructor throw
            // JSONException, which propagates to the caller; uploadFileWithNewSDKJson catches it
            // and reports onFailure with code -1.
            val rawJson = JSONObject(rawPayload)
            if (rawJson.has("thumb")) {
                payload.put("thumb", rawJson.getString("thumb"))
            } else {
                payload.put("thumb", url)
            }
        } else {
            payload.put("thumb", url)
        }

        dataObject.put("payload", payload)
        dataArray.put(dataObject)
        uploadJson.put("data", dataArray)

        return uploadJson
    }

    /**
     * 创建 GeneralParams 用于上传
     */
    private fun createGeneralParams(): GeneralParams? {
        // Device, network and version details come from HttpUtils.getExtraInfo and are also passed
        // on as one encoded value. Any exception while building returns null instead of reaching
        // the upload, so the overloads without params then go ahead with null GeneralParams.
        return try {
            val extraInfo = HttpUtils.getExtraInfo()
            GeneralParams(
                UserUtilsLite.getUserId(),
                extraInfo.deviceId, "android", extraInfo.network, extraInfo.version, extraInfo.rand,
                "1024",
                extraInfo.time,
                HttpUtils.encodeExtraInfo(extraInfo),
                null, null
            )
        } catch (e: Exception) {
            null
        }
    }


    /**
     * 把回调式的上传流程转换为挂起函数
     */
    private suspend fun executeUploadSuspend(input: PresignedUploadSingleFlow.Input): PresignedUploadSingleFlow.Output? {
        val flow = PresignedUploadSingleFlow()
        // The flow reports through a callback, and an error is rethrown at this suspension point
        // so that the caller's catch handles it. A null result returns null, which the callers
        // treat as failure. The callback must fire only once, because a second resume throws
        // IllegalStateException.
        return suspendCoroutine { continuation ->
            flow.execute(input, HttpClientNative.getInstance().client) { result, error ->
                if (error != null) {
                    continuation.resumeWithException(error)
                } else {
                    continuation.resume(result)
                }
            }
        }
    }

    /**
     * 使用新版SDK上传文件（返回原始任务信息）
     */
    @JvmStatic
    fun uploadFileWithNewSDK(
        scene: String,
        file: File?,
        generalParams: GeneralParams?,
        listener: UploadS3Manager.UploadS3Listener?
    ) {
        // A missing or zero-length file fails right away on the calling thread with codes 1 and 0,
        // and no coroutine is launched.
        if (file == null || !file.exists() || file.length() <= 0) {
            LogManagerLite.getInstance().log("UploadS3ManagerHelper", "uploadFileWithNewSDK file verify error")
            listener?.onFailed(1, 0, "file verify error", "")
            return
        }

        // 使用 kotlinx.coroutines 异步执行
        GlobalScope.launch(Dispatchers.Default) {
            // Anything thrown in this block, including an upload error rethrown by
            // executeUploadSuspend, is caught below and reported as onFailed(2, -1, ...) on Main.
            try {
                // 获取文件扩展名
                val extension = StringUtilsLite.getSuffix(file.name, '.')?.takeIf { it.isNotEmpty() } ?: ""
                // The hash is read in a separate pass before the stream is opened. If getFileHash
                // returns null, the !! below throws and the catch reports the failure.
                val sha256 = SecurityUtils.getFileHash(file)
                // use keeps the stream open across the awaited upload and the Main-thread
                // callback, and closes it only after both have finished.
                FileInputStream(file).use { inputStream ->
                    val workflowFile = WorkflowHelpers.WorkflowFile(file.name, file.length(), sha256!!, inputStream, extension)
                    val message = PresignedUploadSingleFlow.Input(
                        workflowFile, 1001, UserUtilsLite.getUserToken() ?: "",
                        scene, null, "https://" + HttpConstant.UPLOAD_HOST, generalParams
                    )
                    val uploadOutput =
                        executeUploadSuspend(message)
                    // 切回主线程处理回调
                    withContext(Dispatchers.Main) {
                        // A non-null output whose isSuccess is false goes to the failure branch
                        // and carries the flow's errorMessage.
                        if (uploadOutput != null && uploadOutput.isSuccess) {
                            // The task only carries the returned url (addUrl). Its one file is counted
                            // done (addDone) before the listener sees it.
                            val uploadJob = UploadS3Manager.UploadS3Task(1)
                            uploadJob.addUrl(uploadOutput.url)
                            uploadJob.addDone()
                            listener?.onSuccess(uploadJob)
                        } else {
                            // The message falls back to "Unknown error" when the output is null or
                            // has no errorMessage.
                            val error = uploadOutput?.errorMessage ?: "Unknown error"
                            LogManagerLite.getInstance().log(
                                "UploadS3ManagerHelper",
                                "uploadFileWithNewSDK failure: $error"
                            )
                            listener?.onFailed(2, -1, error, "")
                        }
                    }
                }
            } catch (e: Exception) {
                // Logging stays on the background thread; only the listener call moves to Main.
                LogManagerLite.getInstance().log("UploadS3ManagerHelper", "uploadFileWithNewSDK exception: ${e.message}")
                withContext(Dispatchers.Main) {
                    listener?.onFailed(2, -1, e.message ?: "Unknown error", "")
                }
            }
        }
    }

    /**
     * 使用新版SDK上传文件（返回原始任务信息）- 调用方不传递 GeneralParams，使用默认创建的参数
     */
    @JvmStatic
    fun uploadFileWithNewSDK(
        scene: String,
        file: File?,
        listener: UploadS3Manager.UploadS3Listener?
    ) {
        // createGeneralParams runs on the calling thread, so its HttpUtils and user lookups happen
        // before the file check.
        uploadFileWithNewSDK(scene, file, createGeneralParams(), listener)
    }


    /**
     * 使用新版SDK上传文件，返回兼容旧格式的JSON - 调用方不传递 GeneralParams，使用默认创建的参数
     */
    @JvmStatic
    fun uploadFileWithNewSDKJson(
        scene: String,
        file: File?,
        jsonListener: JsonRequestListener?
    ) {
        // Same delegation as the listener overload: the params are built here, and the JSON
        // variant then does the file check and the upload.
        uploadFileWithNewSDKJson(scene, file, createGeneralParams(), jsonListener)
    }

    /**
     * 使用新版SDK上传文件，返回兼容旧格式的JSON
     * 返回格式: {"data":[{"url":"...","payload":{"thumb":"..."}}]}
     */
    @JvmStatic
    fun uploadFileWithNewSDKJson(
        scene: String,
        file: File?,
        generalParams: GeneralParams?,
        jsonListener: JsonRequestListener?
    ) {
        // Unlike the listener variant, failures here pass null as the first and last arguments.
        // They use code 0 for the verify error and -1 for every later failure.
        if (file == null || !file.exists() || file.length() <= 0) {
            LogManagerLite.getInstance()
                .log("UploadS3ManagerHelper", "uploadFileWithNewSDKJson file verify error")
            jsonListener?.onFailure(null, 0, "file verify error", null)
            return
        }

        // 使用 kotlinx.coroutines 异步执行
        GlobalScope.launch(Dispatchers.Default) {
            try {
                // 获取文件扩展名
                val extension = StringUtilsLite.getSuffix(file.name, '.')?.takeIf { it.isNotEmpty() } ?: ""
                val sha256 = SecurityUtils.getFileHash(file)
                FileInputStream(file).use { inputStream ->
                    val workflowFile = WorkflowHelpers.WorkflowFile(
                        file.name,
                        file.length(), sha256!!, inputStream, extension
                    )
                    // Built with the same arguments as the listener variant, so both paths send
                    // the same request for the same file and scene.
                    val message = PresignedUploadSingleFlow.Input(
                        workflowFile, 1001, UserUtilsLite
                            .getUserToken() ?: "", scene, null, "https://" + HttpConstant.UPLOAD_HOST, generalParams
                    )
                    val uploadOutput =
                        executeUploadSuspend(message)
                    // 切回主线程处理回调
                    withContext(Dispatchers.Main) {
                        if (uploadOutput != null && uploadOutput.isSuccess) {
                            // buildUploadJson can throw on a malformed payload. That case becomes
                            // onFailure with code -1 here, so a successful flow result can still
                            // reach the listener as a failure.
                            try {
                                jsonListener?.onResponse(buildUploadJson(uploadOutput.url, uploadOutput.payload))
                            } catch (e: Exception) {
                                jsonListener?.onFailure(null, -1, e.message, null)
                                LogManagerLite.getInstance().log(
                                    "UploadS3ManagerHelper",
                                    "uploadFileWithNewSDKJson failure: ${e.message}"
                                )
                            }
                        } else {
                            val error = uploadOutput?.errorMessage ?: "Unknown error"
                            // The listener is told before the failure is logged, which is the
                            // reverse of the listener variant's order.
                            jsonListener?.onFailure(null, -1, error, null)
                            LogManagerLite.getInstance().log(
                                "UploadS3ManagerHelper", "uploadFileWithNewSDKJson " +
                                        "failure:error: $error"
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Catches failures raised before or during the upload, such as a null hash or an
                // upload error. e.message may be null and is passed on unchanged, whereas the
                // listener variant substitutes "Unknown error".
                LogManagerLite.getInstance()
                    .log("UploadS3ManagerHelper", "uploadFileWithNewSDKJson exception: ${e.message}")
                withContext(Dispatchers.Main) {
                    jsonListener?.onFailure(null, -1, e.message, null)
                }
            }
        }
    }
}
