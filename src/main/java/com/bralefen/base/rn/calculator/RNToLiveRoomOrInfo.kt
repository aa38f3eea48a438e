/*
 * Parses ToLiveRoomArg and starts ActivityJumpCenter from the current activity, passing liveId
 * under "playtid" and "RNToLiveRoom" under "from". The promise is not touched.
 */
package com.bralefen.base.rn.calculator

import android.content.Intent

import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.BaseApplication
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.dispatch.ActivityJumpCenter

/**
 * 【text】(业务说明：RN 请求跳转到直播间)
 */
class RNToLiveRoomOrInfo : ICalculatorMethod {

    override fun callMethod(
        methodName: String,
        args: String?,
        promise: Promise?
    ) {
        JSONUtils.fromJson(ToLiveRoomArg::class.java, args)?.let { arg ->
            val activity = BaseApplication.getInstance().weakCurrentActivity
            // If the args do not parse or there is no current activity, the call returns without
            // doing anything.
            if(activity == null) return

            val pt = arg.liveId
            val intent = Intent(activity, ActivityJumpCenter::class.java)
            // These extra key names are what the started activity receives.
            intent.putExtra("playtid", pt)
            intent.putExtra("from", "RNToLiveRoom")
            activity.startActivity(intent)
        }
    }
}
