/*
 * Stores RTMP push settings from a cloud-control JSON payload and reads some of them back.
 * applyControl sets replace_stream_enable when any suffix entry occurs in the user id, and it
 * records the forced audio-restart flag and two delays. isReplaceStreamEnabled ignores the stored
 * flag and returns true.
 */
package com.bralefen.live.hard

import android.text.TextUtils
import com.engine.logfile.LogManagerLite
import com.bralefen.cloudcontrol.BlackWhiteList
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.user.UserUtilsLite
import org.json.JSONObject

object RtmpControl {
    private const val tag = "RtmpControl"
    private const val replaceStreamKey = "replace_stream_enable"
    private const val delayOffLinkKey = "rtmp_push_delay_off_link"
    private const val delayStopRtcKey = "rtmp_push_delay_stop_rtc"
    private const val blackForceRestartAudioKey = "black_force_restart_audio"

    // 始终开启，不读取云控存储的值
    fun isReplaceStreamEnabled(): Boolean {
        return true
    }

    fun isBlackForceRestartAudio(): Boolean {
        val enable = PreferenceManagerLite.getBooleanPref(
            blackForceRestartAudioKey, false)
        return enable
    }

    /**
     * The 5000 default applies only while nothing is stored; applyControl writes 0 when
     * delay_stop_rtc_push is missing, and that 0 then replaces the default.
     */
    fun getDelayStopRtcPush(): Long {
        val value = PreferenceManagerLite.getLongPref(
            delayStopRtcKey, 5000L)
        return value
    }

    fun applyControl(value: String) {
        // This stays false unless a suffix entry matches. Unlike matchesUidList in
        // LiveTencentH265, the loop keeps scanning after a hit, with the same result.
        var enable = false
        try {
            val jsonObject = JSONObject(value)
            val suffix = jsonObject.optString("suffix")
            val delayOffLink = jsonObject.optLong("delay_off_link")
            val delayStopRtc = jsonObject.optLong("delay_stop_rtc_push")
            val blackRestartAduio = jsonObject.optString("black_force_restart_audio")
            // An empty or missing list name skips BlackWhiteList.isInList and stores false.
            val blackRestart = if (TextUtils.isEmpty(blackRestartAduio)) {
                false
            } else {
                BlackWhiteList.isInList(blackRestartAduio)
            }

            // An empty suffix leaves enable false, so a payload without suffix writes false to
            // replace_stream_enable.
            if (!TextUtils.isEmpty(suffix)) {
                // 分割并遍历uid后半段
                suffix.split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .forEach { uidSuffix ->
                        if (!TextUtils.isEmpty(uidSuffix)) {
                            // 用包含判断，只要UID中含有这段字符即算命中，可能存在误判
                            if (UserUtilsLite.getUserId().contains(uidSuffix)) {
                                enable = true
                            }
                        }
                    }
            }
            LogManagerLite.getInstance().log(tag, "setControl=${enable}")
            PreferenceManagerLite.putBooleanPref(replaceStreamKey, enable)

            LogManagerLite.getInstance().log(tag, "setControl，延时下麦时间：${delayOffLink}，rtc续推时长：${delayStopRtc}," +
                    "强制重启声音：${blackRestart}")
            PreferenceManagerLite.putBooleanPref(blackForceRestartAudioKey, blackRestart)
            PreferenceManagerLite.putLongPref(delayOffLinkKey, delayOffLink)
            PreferenceManagerLite.putLongPref(delayStopRtcKey, delayStopRtc)
        } catch (e1: Exception) {
            e1.printStackTrace()
            LogManagerLite.getInstance().log(tag, "setControl，解析异常")
        }
    }
}
