package com.bralefen.storage.models

import com.google.gson.annotations.SerializedName

/** The address to put the file to (info), and the request id its upload status is reported under. */
class GetPresignedUploadInfoResponseV2(
    @SerializedName("requestId")
    val requestId: String? = null,
    @SerializedName("info")
    val info: PresignedUploadInfo? = null
)
