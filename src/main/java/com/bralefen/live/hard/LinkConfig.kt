/*
 * Holds link-mic switches that come from cloud control. setControl parses the JSON and sets two
 * in-memory tri-state caches. It persists three booleans through PreferenceManagerLite and passes
 * one setting straight to AgoraRtcEngine. The black-video and callback-size getters read their
 * preference only while the cache is -1 and keep the cached value until the next setControl.
 * isNoUseOpenslEs reads its preference on every call.
 */
package com.bralefen.live.hard

import android.text.TextUtils
import com.engine.logfile.LogManagerLite
import com.bralefen.cloudcontrol.BlackWhiteList
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.rtc.agora.AgoraRtcEngine
import org.json.JSONObject

/**
 * 连麦配置
 */
object LinkConfig {
    /** Java callers reach the object as LinkConfig.instance. */
    @JvmField
    val instance: LinkConfig = this

    private const val tag = "LinkConfig"

    /**
     * 连麦发布假黑视频的控制开关
     */
    private var linkPublishBlackState = -1 //联麦发布黑视频是否开闭，-1未设置值，0关，1开
    private const val linkPublishBlackVideoKey = "link_publish_black_video"

    /**
     * 是否禁用mOpenSLES
     * 云控字段:agora_not_use_opensles_list
     *
     */
    private const val agoraNoUseOpenslEsKey = "agora_not_use_opensles_list"

    /**
     * 获取是否禁用mOpenSLES开关
     */
    val isNoUseOpenslEs: Boolean
        get() {
            // This is not cached. Each call hits the preference store and logs, and it is false
            // until setControl has stored a value.
            var v = PreferenceManagerLite.getBooleanPref(agoraNoUseOpenslEsKey, false)
            LogManagerLite.getInstance().log(tag, "isNoUseOpenslEs=$v")
            return v
        }

    private const val FLAG_ON = 1
    private const val FLAG_OFF = 0

    /**
     * 是否联麦发布假黑视频
     */
    val isLinkPublishBlackVideo2: Boolean
        get() {
            // -1 separates "not loaded yet" from off (0). The preference is read once per process,
            // or not at all if setControl already set the cache.
            if (linkPublishBlackState == -1) {
                linkPublishBlackState =
                    if (PreferenceManagerLite.getBooleanPref(linkPublishBlackVideoKey, false))
                        FLAG_ON
                    else FLAG_OFF
            }
            LogManagerLite.getInstance()
                .log(tag, "isLinkPublishBlackVideo()，$linkPublishBlackState")
            return linkPublishBlackState == FLAG_ON
        }

    /**
     * 使用房间连麦回调的视频宽高
     *
     */
    private var useProomVideoSizeState = -1
    private const val proomUseVideoCallbackKey = "proom_link_use_video_callback"

    /**
     * 是否使用房间连麦回调的视频宽高
     *
     */
    val isUseProomCallbackVideoSize2: Boolean
        get() {
            if (useProomVideoSizeState == -1) {
                useProomVideoSizeState =
                    if (PreferenceManagerLite.getBooleanPref(proomUseVideoCallbackKey, true))
                        FLAG_ON
                    else FLAG_OFF
            }
            LogManagerLite.getInstance()
                .log(tag, "isUseProomCallbackVideoSize()，$useProomVideoSizeState")
            return useProomVideoSizeState == FLAG_ON
        }

    /**
     * 解析json，获取是否联麦发布假视频
     */
    fun setControl(controlValue: String) {
        try {
            val jsonObject = JSONObject(controlValue)
            // optString gives "" for a missing key, so the flag is false without consulting
            // BlackWhiteList. A non-empty value is decided by BlackWhiteList.isInList.
            val noUseOpenslEsList = jsonObject.optString(agoraNoUseOpenslEsKey)
            val agoraNoUseOpenslEs =
                if (TextUtils.isEmpty(noUseOpenslEsList))
                    false
                else
                    BlackWhiteList.isInList(noUseOpenslEsList)

            val linkPublishBlack = jsonObject.optBoolean("link_publish_black", false)
            //连麦假黑视频
            linkPublishBlackState = if (linkPublishBlack) FLAG_ON else FLAG_OFF
            useProomVideoSizeState =
                if (jsonObject.optBoolean("proom_link_use_video_callback", true)) FLAG_ON else FLAG_OFF

            LogManagerLite.getInstance()
                .log(
                    tag,
                    "LinkConfig setControl,agoraNoUseOpenslEs=$agoraNoUseOpenslEs," +
                            "linkPublishBlack=$linkPublishBlack," +
                            "useProomVideoSizeCallback=$useProomVideoSizeState"
                )
            // Persisted so that after a restart, when the caches are back to -1, the getters load
            // these values.
            PreferenceManagerLite.putBooleanPref(linkPublishBlackVideoKey, linkPublishBlack)
            PreferenceManagerLite.putBooleanPref(agoraNoUseOpenslEsKey, agoraNoUseOpenslEs)
            PreferenceManagerLite.putBooleanPref(proomUseVideoCallbackKey, useProomVideoSizeState == FLAG_ON)
            // Applied to the engine right away and not persisted here. It defaults to true when
            // the key is absent.
            AgoraRtcEngine.setMuteAudioOnRoleSwitch(
                jsonObject.optBoolean("role_reset_audio_and_video", true)
            )
        } catch (e: Exception) {
            // If the constructor throws, nothing is written and the caches keep their previous
            // values.
            e.printStackTrace()
            LogManagerLite.getInstance().log(tag, "setControl，解析异常")
        }
    }
}
