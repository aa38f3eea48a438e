package com.bralefen.storage.infrastructure

import com.google.gson.Gson
import okhttp3.Response

object Serializer {
    @JvmStatic
    val gson: Gson by lazy { Gson() }
}

/** 1xx */
val Response.isInformational: Boolean get() = code in 100..199

/** 4xx */
val Response.isClientError: Boolean get() = code in 400..499
