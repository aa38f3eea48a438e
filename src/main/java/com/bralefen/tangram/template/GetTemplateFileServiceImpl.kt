/*
 * Downloads the file at a URL into the tangram directory and reports the outcome through a
 * callback as an Either: the file on success, a NetworkConnection failure otherwise. One
 * DownloadManager is built when the object is first used, and every call to run shares it.
 */
package com.bralefen.tangram.template

import com.hjy.http.download.DownloadConfiguration
import com.hjy.http.download.DownloadManager
import com.hjy.http.download.FileDownloadTask
import com.hjy.http.download.listener.OnDownloadingListener
import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import java.io.File

object GetTemplateFileServiceImpl : GetServiceE<String, File> {

    private val downloadManager: DownloadManager

    init {
        val downloadConfiguration = DownloadConfiguration.Builder(AppEnvLite.getContext()).apply {
            // The download cache directory is the tangram directory, and getTangramDir also
            // creates that directory here.
            setCacheDir(File(TemplateManager.getTangramDir()))
        }.build()

        downloadManager = DownloadManager()
        downloadManager.init(downloadConfiguration)
    }

    override fun run(params: String, onResult: (Either<Failure, File>) -> Unit) {
        // The URL in params is passed twice, and the listener below hands each outcome to
        // onResult.
        downloadManager.addDownloadTask(
            3, params, params, 10, object : OnDownloadingListener {
                override fun onDownloadFailed(fileDownloadTask: FileDownloadTask, errorType: Int, errDetail: String?) {
                    onResult(Either.Left(Failure.NetworkConnection()))
                }

                override fun onDownloadSuccess(fileDownloadTask: FileDownloadTask, file: File?) {
                    // A success that carries a null file is still reported as a NetworkConnection
                    // failure.
                    onResult(file?.let { Either.Right(file) } ?: Either.Left(Failure.NetworkConnection()))
                }
            })
    }
}
