package com.bralefen.storage.infrastructure

import java.io.File
import java.net.URLConnection
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** The body a POST, PUT, PATCH or DELETE without content sends. */
val EMPTY_REQUEST: RequestBody = ByteArray(0).toRequestBody()

/** What each generated service stands on: the base URL its paths are put after and the client that sends them. */
open class ApiClient(val baseUrl: String, val client: OkHttpClient) {

    companion object {
        @JvmStatic
        val defaultClient: OkHttpClient by lazy { OkHttpClient() }
    }

    /** The media type of a file by its name, octet-stream when its name tells none. */
    protected fun guessContentTypeFromFile(file: File): String =
        URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"

    /** A part's or parameter's text: a list's items joined with commas, anything else its string. */
    protected fun parameterToString(value: Any?): String = when (value) {
        null -> ""
        is Array<*> -> value.joinToString(",") { it.toString() }
        is Iterable<*> -> value.joinToString(",") { it.toString() }
        else -> value.toString()
    }
}
