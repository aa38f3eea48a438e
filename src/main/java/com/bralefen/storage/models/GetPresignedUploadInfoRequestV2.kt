package com.bralefen.storage.models

import com.google.gson.annotations.SerializedName

/** Asks for the address a file is put to: the app, the user's token, the storage scene and the file. */
class GetPresignedUploadInfoRequestV2(
    @SerializedName("appId")
    val appId: Int? = null,
    @SerializedName("token")
    val token: String? = null,
    @SerializedName("scene")
    val scene: String? = null,
    @SerializedName("file")
    val file: ModelFile? = null,
    @SerializedName("sha256")
    val sha256: String? = null,
    @SerializedName("generalParams")
    val generalParams: GeneralParams? = null
)
