/*
 * Builds a HolmesConfig from the caller's key, channel, debug and log flags, then passes it with
 * the Context to HolmesSdk.init.
 */
package com.bralefen.homessdk

import android.content.Context

import com.qihoo.antispam.holmes.HolmesSdk
import com.qihoo.antispam.holmes.config.HolmesConfig

object HolmesHelper {

    fun initSdk(context: Context, appkey: String, channel: String, mDebugMode: Boolean, mEnableLog: Boolean, testServerMode: Boolean) {
        val config = HolmesConfig()
        config.mAppkey = appkey
        config.mChannel = channel
        config.mDebugMode = mDebugMode
        config.mEnableLog = mEnableLog
        // The test server fields are set only when testServerMode is true; otherwise HolmesConfig
        // keeps its own values.
        if(testServerMode){
            config.mTestServerMode = true
            config.mTestServerUrl = "http://203.0.113.21/sdkdata/pstat/plog.php"
        }
        HolmesSdk.init(context, config)
    }
}
