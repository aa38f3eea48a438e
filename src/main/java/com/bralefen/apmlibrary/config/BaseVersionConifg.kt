/*
 * Decides from a remote switch config whether a feature is on for a user id and app version code,
 * checking in order a master switch, a minimum version, a blacklist, a whitelist and uid suffix
 * matching.
 */
package com.bralefen.apmlibrary.config

import androidx.annotation.Keep

@Keep
data class BaseVersionConifg(
    val on: Boolean? = false,
    val black_list: String? = "",
    val white_list: String? = "",
    val end_number: String? = "",
    //上报版本号
    val mini_version: String? = ""
)
{
    fun isOpen(uid: String, versionCode: Int): Boolean {
        //大开关打开
        if (on != true) {
            return false
        } else {
            //最低版本
            val wMiniVersion = mini_version
            if (wMiniVersion.isNullOrEmpty()) {
                return false
            } else {
                // A mini_version that does not parse as an integer becomes Int.MAX_VALUE, so a
                // value such as "1.2" rejects every lower version code.
                if(versionCode < (wMiniVersion.toIntOrNull() ?: Int.MAX_VALUE)){
                    return false
                }
            }
            //黑名单
            if (black_list?.split(",")?.contains(uid) == true) {
                return false
            }
            //白名单
            if (white_list?.split(",")?.contains(uid) == true) {
                return true
            }
            // 匹配尾号
            val endNumberList = end_number?.split(",")?.filter { it.isNotBlank() }
            // Entries are matched as suffixes of uid; for example "45" hits uid "12345".
            val isUserHit = endNumberList?.any { uid.endsWith(it) } ?: false
            return isUserHit
        }
    }
}
