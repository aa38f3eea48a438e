package com.bralefen.storage.workflow

import java.io.InputStream
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

object WorkflowHelpers {

    /** A file to upload: its name, size, SHA-256, the stream its bytes are read from, and its extension. */
    class WorkflowFile(
        val name: String,
        val size: Long,
        val sha256: String,
        val inputStream: InputStream,
        val extension: String
    )

    /** The file's bytes as a request body of its size, read once from its stream. */
    @JvmStatic
    fun requestBodyOf(file: WorkflowFile, contentType: String?): RequestBody = object : RequestBody() {
        override fun contentType(): MediaType? = contentType?.toMediaTypeOrNull()

        override fun contentLength(): Long = file.size

        override fun writeTo(sink: BufferedSink) {
            sink.writeAll(file.inputStream.source())
        }
    }
}
