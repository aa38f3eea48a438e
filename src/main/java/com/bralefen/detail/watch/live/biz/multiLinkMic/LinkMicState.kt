/*
 * Turns an incoming JSON message into a LinkEvent according to code and hands it to
 * onMessageEvent2. For code 253 it reads the room, sequence, stream, RTC join, frame-rate and
 * audio settings from the extends object, and forwards the event only for accounts without a
 * live_id, through the camera permission callback. For code 254 it reads the room, sequence and an
 * optional after-link CDN stream, also writing that stream into HjScheduleManager. Any other code,
 * or a message without extends, is ignored.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import android.app.Activity
import android.text.TextUtils
import com.engine.logfile.LogManagerLite
import com.engine.utils.JSONUtils
import com.bralefen.base.permission.PermissionManager
import com.bralefen.env.AppEnvLite
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.pk.LinkAudio
import com.bralefen.pk.LinkEvent
import com.bralefen.rtc.RTCClientRoleType
import com.bralefen.rtc.info.RtcCdnStream
import com.bralefen.rtc.info.RtcJoinBean
import com.bralefen.utils.ToastUtils
import com.bralefen.live.prepare_live.HjScheduleManager
import org.json.JSONObject

internal suspend fun MultiLinkMicModel.linkMicState(
    code: Int,
    json: JSONObject,
    activity: Activity
) {
    when (code) {
        253 -> {
            val linkStartEvent = LinkEvent()
            LogManagerLite.getInstance().log(
                "link_pk",
                "---multilink---onEventMainThread 253, json=" + json.toString()
            )
            val extendsJson = json.optJSONObject("extends")
            if (extendsJson != null) {
                linkStartEvent.eventType = 253

                linkStartEvent.linkRoomId = extendsJson.optString("link_room_id")
                linkStartEvent.seq = extendsJson.optLong("seq", 0)
                // Default frame-rate settings, kept unless a valid setting object replaces them
                // further down.
                linkStartEvent.fpsInfo = createDefaultFpsInfo()
                val stream = extendsJson.optJSONObject("stream")

                if (stream != null) {
                    linkStartEvent.roomName = stream.optString("room_name")
                }
                // Falls back to channel_name when stream is absent or its room_name is empty; for
                // example, a stream with an empty room_name and a channel_name of c1 gives a
                // roomName of c1.
                if (TextUtils.isEmpty(linkStartEvent.roomName)) {
                    linkStartEvent.roomName = extendsJson.optString("channel_name")
                }
                try {
                    val bean = RtcJoinBean(extendsJson)
                    // Forced to the host role before the usability check.
                    bean.mRtcType = RTCClientRoleType.hostRole
                    if (!bean.isCanUse()) {
                        LogManagerLite.getInstance().log(MultiLinkMicModel.TAG, "上麦信息不全，或者不可用")
                        ToastUtils.showToast(AppEnvLite.getContext(), "目前版本较低，请升级新版本")
                        linkStartEvent.mRtcJoinBean = null
                        // unusable join info: the message is dropped
                        return
                    } else {
                        linkStartEvent.mRtcJoinBean = bean
                        // sn comes from the join bean's CDN stream, so it is set only when the
                        // bean is usable.
                        linkStartEvent.sn = bean.cdnStream.sn
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogManagerLite.getInstance().log(MultiLinkMicModel.TAG, "上麦信息解析异常")
                    linkStartEvent.mRtcJoinBean = null
                }

                // Reached only when the bean was usable or parsing threw, and it stamps the model
                // with the current time in milliseconds.
                this@linkMicState.setEventSeq(System.currentTimeMillis())
                linkStartEvent.mode = extendsJson.optString("mode")
                linkStartEvent.liveId = extendsJson.optString("live_id")
                val jsonSetting = extendsJson.optString("setting")
                if (!TextUtils.isEmpty(jsonSetting)) {
                    val fpsInfo = JSONUtils.fromJson(FpsInfo::class.java, jsonSetting)
                    // An unparsable or invalid setting keeps the default fpsInfo.
                    if (fpsInfo != null && fpsInfo.isValid) {
                        linkStartEvent.fpsInfo = fpsInfo
                    }
                }

                val jsonAudio = extendsJson.optString("audio")
                if (!TextUtils.isEmpty(jsonAudio)) {
                    val bean = JSONUtils.fromJson(LinkAudio::class.java, jsonAudio);
                    // linkAudio stays unset when audio is missing or fails to parse.
                    if (bean != null) {
                        linkStartEvent.linkAudio = bean
                    }
                }
                if (TextUtils.isEmpty(linkStartEvent.liveId)) {
                    // the event is only handled once the permission is granted
                    PermissionManager().requestCameraPermission(activity, object : PermissionManager.PermissionRequstCallBack() {
                        // A denied permission drops the event after a toast.
                        override fun onFail() {
                            LogManagerLite.getInstance().log(MultiLinkMicModel.TAG, "play-253, noPermission")
                            ToastUtils.showToast(AppEnvLite.getContext(), "获取摄像头权限失败")
                        }

                        override fun onSuccess() {
                            LogManagerLite.getInstance().log(MultiLinkMicModel.TAG, "play-253, hasPermission");
                            onMessageEvent2(linkStartEvent)
                        }
                    })
                } else {
                    // When a live_id is present, the event is only logged and dropped.
                    LogManagerLite.getInstance().log(MultiLinkMicModel.TAG, "当前账号存在开播liveid，看播端自动屏蔽上麦消息")
                }
            }
        }
        254 -> {
            LogManagerLite.getInstance()
                .log(MultiLinkMicModel.TAG, "---multilink---onEventMainThread 254, jsonObject=$json")
            val extendsJson = json.optJSONObject("extends")
            if (extendsJson != null) {
                val linkStopEvent = LinkEvent()
                linkStopEvent.eventType = 254
                linkStopEvent.linkRoomId = extendsJson.optString("link_room_id")
                // Without a default, optLong yields 0 for a missing seq, which matches the 253
                // branch.
                linkStopEvent.seq = extendsJson.optLong("seq")

                linkStopEvent.streamAfterLink = null
                // Cleared first, so it becomes true only when this message carries a stream with a
                // non-empty sn and pushUrl; a throw inside the try leaves it false.
                HjScheduleManager.pendingRefresh = false
                try {
                    val streamJson = extendsJson.optJSONObject("stream_after_link")
                    if (streamJson != null) {
                        val cdnStream = RtcCdnStream(streamJson)
                        val sn = cdnStream.sn
                        if (!TextUtils.isEmpty(sn)) {
                            val url = cdnStream.pushUrl
                            if (!TextUtils.isEmpty(url)) {
                                // Both sn and pushUrl must be non-empty before the stream is
                                // attached to the event and copied into HjScheduleManager.
                                linkStopEvent.streamAfterLink = cdnStream
                                HjScheduleManager.sn = sn
                                HjScheduleManager.pushUrl = url
                                HjScheduleManager.pendingRefresh = true
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A throw while reading the stream is only printed, and the event is still
                    // forwarded below.
                    e.printStackTrace()
                }
                onMessageEvent2(linkStopEvent)
            }
        }
    }
}
