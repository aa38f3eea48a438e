/*
 * Stores the "audit_switch_for_wan" preference from a cloud audit JSON object; a null object or a
 * null parse result defaults to showing.
 */
@file:JvmName("WanControlKt")

package com.bralefen.cloudcontrol

import com.engine.utils.JSONUtils
import com.bralefen.manager.PreferenceManagerLite
import org.json.JSONObject

fun applyAuditConfig(jsonObject: JSONObject?, version: String, channel: String) {
    if (jsonObject == null){
        setCanShowWan(true)
        return
    }
    val config = JSONUtils.fromJson(WanControl::class.java,jsonObject.toString())
    if (config == null){
        setCanShowWan(true)
        return
    }
    // Stores false exactly when the config hides this version and channel.
    setCanShowWan(!config.shouldHide(version, channel))
}

fun setCanShowWan(canShowWan:Boolean){
    PreferenceManagerLite.putBooleanPref("audit_switch_for_wan",canShowWan)
}
