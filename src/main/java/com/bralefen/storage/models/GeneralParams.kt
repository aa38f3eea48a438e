package com.bralefen.storage.models

import com.google.gson.annotations.SerializedName

/** The common values each storage request carries: who and what device asks, and its signature (guid). */
class GeneralParams(
    @SerializedName("userid")
    val userid: String? = null,
    @SerializedName("deviceid")
    val deviceid: String? = null,
    @SerializedName("platform")
    val platform: String? = null,
    @SerializedName("network")
    val network: String? = null,
    @SerializedName("version")
    val version: String? = null,
    @SerializedName("rand")
    val rand: String? = null,
    @SerializedName("netspeed")
    val netspeed: String? = null,
    @SerializedName("time")
    val time: String? = null,
    @SerializedName("guid")
    val guid: String? = null,
    @SerializedName("channel")
    val channel: String? = null,
    @SerializedName("location")
    val location: String? = null
)
