/*
 * Keeps the gift audit state both in preferences and in a cached int, seeding an open block on
 * first launch for four channels and replacing it from a server JSON switch. applyAuditControl
 * writes or clears the gift list and the JSBridge_h5_ block key, then marks the fetch, which stops
 * the first-launch seeding. isAuditBlockOpen reads the cached value and falls back to preferences
 * only while it is -1.
 */
@file:JvmName("AuditControlKt")

package com.bralefen.cloudcontrol

import android.text.TextUtils
import com.engine.logfile.logMessage
import com.engine.utils.JSONUtils
import com.bralefen.apmlibrary.ReportManager
import com.bralefen.env.AppEnvLite
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.user.UserUtilsLite

//用户审核控制
private var auditControlFetched = -1
/**
 * -1 means unread, 1 open and 0 closed; each writer here updates it so later reads skip
 * preferences.
 */
private var auditBlockState = -1

fun initGiftAuditSwitch() {
    val channel = AppEnvLite.getChannel()
    if (TextUtils.equals(channel, "huawei") ||
        TextUtils.equals(channel, "xiaomi") ||
        TextUtils.equals(channel, "oppo") ||
        TextUtils.equals(channel, "vivo")
    ) {
        auditControlFetched = PreferenceManagerLite.getIntPref("key_get_audit_control", 0)
        // 0 means no result was ever stored, so the app starts blocked until a server switch
        // arrives.
        if (auditControlFetched == 0) {
            PreferenceManagerLite.putStringPref(
                "audit_switch_for_gift",
                "\u5e78\u8fd0\u76f2\u76d2,\u5e78\u8fd0\u624b\u67aa,\u5e78\u8fd0\u76f8\u673a,\u5e78\u8fd0\u751c\u751c\u5708,\u76f2\u76d2,\u9b54\u6cd5\u793c\u76d2,\u9b54\u6cd5\u74f6,\u633a\u4f60\u633a\u4f60,\u6625\u610f\u76ce\u7136,\u6b22\u4e50\u6d3e\u5bf9,\u5c0f\u5929\u4f7f,\u9b54\u955c,\u5c0f\u6076\u9b54,\u793c\u7269\u9b54\u76d2,\u8d85\u7ea7\u9b54\u76d2,\u9b54\u76d2,\u7cd6\u679c\u76d2,\u9b54\u6cd5\u5305,\u9633\u5149\u5c0f\u5929\u4f7f,\u9ed1\u6697\u5c0f\u6076\u9b54"
            )
            PreferenceManagerLite.putStringPref(wrapH5Key("audit_block_open"), "true")
            auditBlockState = 1
        }
    }
}

fun isAuditBlockOpen(): Boolean {
    if (auditBlockState < 0) {
        // For example, state -1 with a stored "true" caches 1; any other or missing value caches
        // 0.
        auditBlockState =
            if (TextUtils.equals(
                    PreferenceManagerLite.getStringPrefWithDefault(
                        wrapH5Key(
                            "audit_block_open"
                        ), "false"
                    ), "true"
                )
            ) 1 else 0
    }
    return auditBlockState == 1
}

@Synchronized
private fun wrapH5Key(key: String): String {
    return "JSBridge_h5_$key"
}

fun applyAuditControl(auditSwitch: String, myId: String, myChannel: String, myVersion: String) {
    // A parse failure also skips markAuditControlFetched, so the first-launch default can still
    // apply on the next start.
    val auditControl = JSONUtils.fromJson(AuditControl::class.java, auditSwitch)
    if (auditControl == null) {
        return //保持上次的开关状态
    }
    val audit = auditControl.shouldAudit(myId, myChannel, myVersion)
    logMessage(
        "AuditControl",
        "audit:" + audit + ",myId:" + myId + ",myChannel:" + myChannel + ",myVersion:" + myVersion
    )
    logMessage("AuditControl", "auditControl:$auditControl")
    if (audit) {
        PreferenceManagerLite.putStringPref(
            "audit_switch_for_gift",
            auditControl.gift_name
        )
        PreferenceManagerLite.putStringPref(wrapH5Key("audit_block_open"), "true")
        val user = UserUtilsLite.getUserId()
        // An empty user id is reported as youke.
        if (TextUtils.isEmpty(user)) {
            ReportManager.reportAudit(myChannel, "youke")
        } else {
            ReportManager.reportAudit(myChannel, user)
        }
        auditBlockState = 1
    } else {
        // Removing the keys rather than writing false lets isAuditBlockOpen fall back to its false
        // default after a restart.
        PreferenceManagerLite.removePref("audit_switch_for_gift") //清除标识
        PreferenceManagerLite.removePref(wrapH5Key("audit_block_open"))
        auditBlockState = 0
    }
    // Runs for both outcomes, so a not-audited result also ends the seeding.
    markAuditControlFetched()
}

fun markAuditControlFetched() {
    auditControlFetched = 1
    PreferenceManagerLite.putIntPref("key_get_audit_control", 1)
}
