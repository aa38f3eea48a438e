/*
 * Parses a join response into the selected provider, channel credentials, one role setting for
 * each provider, and a CDN stream. Each provider's setting comes from its own nested object when
 * that object is present. isCanUse then checks only the selected provider's setting, so nested
 * settings for the other providers never affect it.
 */
package com.bralefen.rtc.info

import com.bralefen.rtc.RTCProvider
import org.json.JSONObject

class RtcJoinBean(json: JSONObject) {

    /**
     * A missing or unrecognised code, including the empty string optString returns for an absent
     * key, falls back to RTCProvider.defaultProvider.
     */
    val rtcProvider = when (json.optString("provider")) {
        "a" -> {
            RTCProvider.agora
        }
        "t" -> {
            RTCProvider.tencent
        }
        "z" -> {
            RTCProvider.zego
        }
        else -> {
            RTCProvider.defaultProvider
        }
    }
    var mRtcType = 0

    val channelName = json.optString("channel_name", "")
    val appId = json.optString("app_id", "")
    val token = json.optString("token", "")
    val serverConvert = json.optInt("server_convert", 0)

    // 缺少 role_setting_xx 时，当前服务商的配置取自顶层字段
    val zegoSetting =
            json.optJSONObject("role_setting_zego")?.let {
                RtcRoleSetting(it)
            } ?: let {
                if (rtcProvider == RTCProvider.zego) {
                    RtcRoleSetting(json)
                } else {
                    // A provider that is not selected gets a setting with empty fields rather than
                    // null, so isValid on it is simply false.
                    RtcRoleSetting(JSONObject())
                }
            }

    val agoraSetting =
            json.optJSONObject("role_setting_agora")?.let {
                RtcRoleSetting(it)
            }
                    ?: let {
                        if (rtcProvider == RTCProvider.agora) {
                            RtcRoleSetting(json)
                        } else {
                            RtcRoleSetting(JSONObject())
                        }
                    }

    val tencentSetting =
            json.optJSONObject("role_setting_trtc")?.let {
                RtcRoleSetting(it)
            }
                    ?: let {
                        if (rtcProvider == RTCProvider.tencent) {
                            RtcRoleSetting(json)
                        } else {
                            RtcRoleSetting(JSONObject())
                        }
                    }
    val cdnStream =
            json.optJSONObject("cdn_stream")?.let { RtcCdnStream(it) } ?: RtcCdnStream(JSONObject())

    /**
     * Example: provider "z" with only role_setting_agora filled returns false, because zegoSetting
     * then comes from the top-level fields and needs a non-empty app_id and token there.
     */
    fun isCanUse(): Boolean {
        return (rtcProvider == RTCProvider.agora && agoraSetting.isValid()) ||
                (rtcProvider == RTCProvider.zego && zegoSetting.isValid()) ||
                (rtcProvider == RTCProvider.tencent && tencentSetting.isValid())
    }

    override fun toString(): String {
        return "RtcJoinBean(rtcProvider=$rtcProvider, channelName='$channelName', zegoSetting=$zegoSetting, agoraSetting=$agoraSetting,tencentSetting=$tencentSetting, cdnStream=$cdnStream)"
    }
}
