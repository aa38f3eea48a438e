package com.bralefen.core.network

import com.google.gson.annotations.SerializedName

/**
 * 服务端接口统一响应壳。
 *
 * @property errno 业务错误码，0 表示成功
 * @property errmsg 业务错误信息
 * @property data 业务数据
 */
data class ApiEnvelope<T>(
    @SerializedName("errno") val errno: Int = 0,
    @SerializedName("errmsg") val errmsg: String? = null,
    @SerializedName("consume") val consume: Int = 0,
    @SerializedName("md5") val md5: String? = null,
    @SerializedName("time") val time: Long = 0L,
    @SerializedName("data") val data: T? = null,
)
