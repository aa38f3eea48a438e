package com.bralefen.storage.workflow

import com.bralefen.network.HttpConstant
import com.bralefen.storage.apis.StorageServiceV2Api
import com.bralefen.storage.models.GeneralParams
import com.bralefen.storage.models.GetPresignedUploadInfoRequestV2
import com.bralefen.storage.models.ModelFile
import com.bralefen.storage.models.ReportUploadStatusV2Request
import com.bralefen.storage.models.UploadError
import com.bralefen.storage.models.UploadResultV2
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Uploads one file through the storage service: asks for its presigned address, puts the bytes
 * there, and reports how the put went. The callback hears the output (success with the file's
 * url and payload, or failure with its message), or the error that stopped the flow.
 */
class PresignedUploadSingleFlow {

    class Input(
        val file: WorkflowHelpers.WorkflowFile,
        val appId: Int,
        val token: String,
        val scene: String,
        val other: Any?,
        val baseUrl: String,
        val generalParams: GeneralParams?
    )

    class Output(
        val isSuccess: Boolean,
        val url: String,
        val payload: String?,
        val errorMessage: String?
    )

    /** Runs the flow on the calling thread. */
    fun execute(input: Input, client: OkHttpClient, callback: (Output?, Throwable?) -> Unit) {
        val output = try {
            upload(input, client)
        } catch (e: Exception) {
            callback(null, e)
            return
        }
        callback(output, null)
    }

    private fun upload(input: Input, client: OkHttpClient): Output {
        // The storage host is the app's backend, reached with the backend's own scheme.
        val baseUrl = HttpConstant.toBackend(input.baseUrl)
        val api = StorageServiceV2Api(baseUrl, client)
        val file = input.file
        val answer = api.getPresignedUploadInfoV2(
            GetPresignedUploadInfoRequestV2(
                input.appId, input.token, input.scene,
                ModelFile(file.name, file.size.toString(), null, file.extension, other = input.other),
                file.sha256, input.generalParams
            )
        )
        val info = answer.info
        if (info?.presignedUrl.isNullOrEmpty()) {
            return Output(false, "", null, "no upload address")
        }
        val headers = info!!.headers ?: emptyMap()
        // A relative address is taken on the storage host.
        val target = baseUrl.toHttpUrl().resolve(info.presignedUrl!!)
            ?: return Output(false, "", null, "bad upload address")
        val put = Request.Builder().url(target)
            .method(info.method ?: "PUT", WorkflowHelpers.requestBodyOf(file, headers["Content-Type"]))
        headers.forEach { (name, value) -> put.header(name, value) }
        val ok: Boolean
        val message: String?
        client.newCall(put.build()).execute().use {
            ok = it.isSuccessful
            message = if (ok) null else "upload failed: ${it.code}"
        }
        api.reportUploadStatusV2(
            ReportUploadStatusV2Request(
                answer.requestId,
                UploadResultV2(ok, if (ok) null else UploadError(desc = message))
            )
        )
        return if (ok) Output(true, info.url ?: "", info.payload, null) else Output(false, "", null, message)
    }
}
