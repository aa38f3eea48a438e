package com.bralefen.me.picwall

import com.bralefen.fansgroup.charge.MessageFailure
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.uploadS3.UploadS3Manager
import java.io.File

/**
 * Uploads one picture through [UploadS3Manager] and answers the address the stored file got. A
 * missing path, a failed upload or an answer without an address is a failure.
 */
class UploadUseCase : UseCase<String, UploadParams>() {
    override fun run(params: UploadParams, onResult: (Either<Failure, String>) -> Unit) {
        val path = params.filePath
        if (path.isNullOrEmpty()) {
            onResult(Either.Left(MessageFailure("no file")))
            return
        }
        UploadS3Manager().uploadImage(params.scene, File(path), object : UploadS3Manager.UploadS3Listener {
            override fun onSuccess(task: UploadS3Manager.UploadS3Task) {
                val url = task.urls.firstOrNull()
                onResult(if (url.isNullOrEmpty()) Either.Left(Failure.ServerError()) else Either.Right(url))
            }

            override fun onFailed(errorState: Int, statusCode: Int, errorMsg: String?, extra: String?) {
                onResult(Either.Left(MessageFailure(errorMsg ?: "")))
            }
        })
    }
}
