/*
 * Builds the RTC engine implementation that matches a join bean's provider and logs each outcome
 * under the link_sdk tag. Callers use the shared instance, call createEngine, and can pass the
 * result to getVideoSourceEvent to reach the engine's camera video source. Each branch shows a
 * toast only when toastEnabled is true.
 */
package com.bralefen.rtc.manager

import android.content.Context
import com.engine.logfile.LogManagerLite
import com.bralefen.env.AppEnvLite
import com.bralefen.rtc.IMineRtcListener
import com.bralefen.rtc.IRtcEngine
import com.bralefen.rtc.IRtcVideoSourceEvent
import com.bralefen.rtc.RTCProvider
import com.bralefen.rtc.agora.AgoraRtcEngine
import com.bralefen.rtc.info.RtcJoinBean
import com.bralefen.rtc.tencent.TencentRtcEngine
import com.bralefen.rtc.zego.ZegoRtcEngine
import com.bralefen.utils.ToastUtils

class MineRtcEngine {
    private var toastEnabled = false

    /**
     * Returns null when the bean is null or its provider is not agora, zego or tencent. Both
     * failures are logged, and the second one includes the bean's toString, in which each role
     * setting masks its token and private map key.
     */
    fun createEngine(
        context: Context,
        rtcJoinBean: RtcJoinBean?,
        handler: IMineRtcListener,
    ): IRtcEngine? {
        if (rtcJoinBean != null) {
            return if (rtcJoinBean.rtcProvider == RTCProvider.agora) {
                if (toastEnabled) {
                    ToastUtils.showToast(
                        AppEnvLite.getContext(),
                        "裸接声网上麦",
                        true
                    )
                }
                // Only the Agora engine gets a channel profile set, and the profile is applied
                // before the engine is returned.
                val engine = AgoraRtcEngine(context, rtcJoinBean, handler)
                engine.setChannelProfile(1)
                LogManagerLite.getInstance().log("link_sdk", "Create HostInEngine agora")
                engine
            } else if (rtcJoinBean.rtcProvider == RTCProvider.zego) {
                if (toastEnabled) {
                    ToastUtils.showToast(
                        AppEnvLite.getContext(),
                        "裸接Zego上麦",
                        true
                    )
                }
                LogManagerLite.getInstance().log("link_sdk", "Create HostInEngine zego")
                ZegoRtcEngine(context, rtcJoinBean, handler)
            } else if (rtcJoinBean.rtcProvider == RTCProvider.tencent) {
                    if (toastEnabled) {
                        ToastUtils.showToast(
                            AppEnvLite.getContext(),
                            "裸接腾讯上麦",
                            true
                        )
                    }
                    LogManagerLite.getInstance().log("link_sdk", "Create HostInEngine 腾讯")
                    TencentRtcEngine(context, rtcJoinBean, handler)
            } else {
                if (toastEnabled) {
                    ToastUtils.showToast(
                        AppEnvLite.getContext(),
                        "引擎创建失败，不能上麦",
                        true
                    )
                }
                LogManagerLite.getInstance().log("link_sdk", "Create HostInEngine Failed! rtcJoinBean =${rtcJoinBean.toString()}")
                null
            }
        } else {
            LogManagerLite.getInstance().log("link_sdk", "Create HostInEngine Failed! rtcJoinBean == null")
            return null
        }
    }

    fun getVideoSourceEvent(engine: IRtcEngine?): IRtcVideoSourceEvent? {
        // A null engine yields null; otherwise the call delegates to the engine's
        // getCameraVideoSource.
        return engine?.getCameraVideoSource()
    }

    companion object {
        @JvmStatic
        val instance = MineRtcEngine()
        private val TAG = javaClass.simpleName
    }
}
