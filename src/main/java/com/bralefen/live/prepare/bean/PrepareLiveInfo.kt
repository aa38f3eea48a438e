/*
 * Holds pre-broadcast profile data that Gson fills from JSON keys and Parcelize lets pass between
 * Android components, with a nested Video and four string-list tag groups.
 */
package com.bralefen.live.prepare.bean

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class PrepareLiveInfo(
    //上次开播时间
    @SerializedName("last_time_content")
    val lastTimeContent: String = "",
    //开播时间介绍
    @SerializedName("live_time_introduce")
    val liveTimeIntroduce: String = "",
    //直播介绍
    @SerializedName("live_introduce")
    val liveIntroduce: String = "",
    //用户签名
    @SerializedName("user_sign")
    val userSign: String = "",
    @SerializedName("clk_scheme_url")
    val scheme: String = "",
    val video: Video? = null,
    //用户等级
    @SerializedName("tag_level")
    val level: String = "",
    //用户所在地
    val location: String = "",
    @SerializedName("tag_base")
    val tagBase: List<String> = emptyList(),
    @SerializedName("tag_talent")
    val tagTalent: List<String> = emptyList(),
    @SerializedName("tag_dressing")
    val tagDressing: List<String> = emptyList(),
    @SerializedName("tag_character")
    val tagCharacter: List<String> = emptyList(),
) : Parcelable
