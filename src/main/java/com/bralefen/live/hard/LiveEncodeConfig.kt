/*
 * Decides from cloud-control JSON whether hardware H.265 encoding and automatic soft-encode
 * switching are on for this device and user. It stores the results as preferences that the getters
 * read on every call. parseControl turns off each flag whose value is not 1 and stops if both are
 * off. Otherwise it stores the fps thresholds and then checks the blocking rules (blacklisted uid,
 * SDK below minsdk, blacklisted model), which turn both off. Only users on the gray uid list get
 * the flags that equal 1 turned on.
 */
package com.bralefen.live.hard

import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.engine.logfile.LogManagerLite
import com.bralefen.cloudcontrol.BlackWhiteList
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.user.UserUtilsLite
import org.json.JSONObject

object LiveEncodeConfig {
    private const val tag = "LiveEncodeConfig"

    val isChangeEncode: Boolean
        get() {
            var v = PreferenceManagerLite.getBooleanPref("soft_265_change_encode", false)
            LogManagerLite.getInstance().log(tag, "getChangeEncode=$v")
            return v
        }

    /**
     * Defaults to 3 until parseControl stores lowFpsMaxCount.
     */
    val lowFpsMaxCount: Int
        get() = PreferenceManagerLite.getIntPref("change_encode_low_fps_max_count", 3)

    /**
     * Defaults to 125 until parseControl stores min10sFps.
     */
    val min10sFps: Int
        get() = PreferenceManagerLite.getIntPref("change_encode_min_10s_fps", 125)

    val isH265Enable: Boolean
        get() {
            var v = PreferenceManagerLite.getBooleanPref("hard_h265_enable", false)
            LogManagerLite.getInstance().log(tag, "getH265Enable=$v")
            return v
        }

    /**
     * 当前用户uid是否包含名单中任意一项
     */
    fun matchesUserSuffix(black: String?): Boolean {
        // The list is comma separated and matched as a substring of the uid. "01,99" matches uid
        // "5012". Empty items such as the middle one in "12,,34" are skipped, and a null list
        // gives false.
        black?.split(",")?.dropLastWhile { it.isEmpty() }?.toTypedArray()?.forEach {
            if (!TextUtils.isEmpty(it)) {
                if (UserUtilsLite.getUserId().contains(it)) {
                    return true
                }
            }
        }
        return false
    }

    fun parseControl(s: String) {
        try {
            val jsonObject = JSONObject(s)
            //推流 - 初始H265模式 - 硬编云控 1开 其他关
            val hardH265 = jsonObject.optInt("hardH265")
            //推流 - 直播中H265自动切换模式
            val changeEncode = jsonObject.optInt("changeEncode")
            //硬编
            if (hardH265 != 1) {
                LogManagerLite.getInstance().log(tag, "h265硬编码云控关")
                // This always writes false here. A flag equal to 1 is not written in this step and
                // is decided by the rules below.
                PreferenceManagerLite.putBooleanPref("hard_h265_enable", hardH265 == 1)
            }
            //软编
            if (changeEncode != 1) {
                LogManagerLite.getInstance().log(tag, "软编h265自动切换关")
                PreferenceManagerLite.putBooleanPref("soft_265_change_encode", changeEncode == 1)
            }
            // With both flags off, the thresholds and lists are left untouched.
            if (hardH265 != 1 && changeEncode != 1) {
                return
            }
            //最低开启版本
            val minsdk = jsonObject.optInt("minsdk")
            //黑机型
            val black = jsonObject.optString("blackList")
            //灰度用户uid
            val grayUid = jsonObject.optString("suffix")
            //黑名单uid
            val blackUid = jsonObject.optString("blackUid")

            // Missing keys fall back to the same defaults as the getters (3 and 125).
            val lowFpsMaxCount = jsonObject.optInt("lowFpsMaxCount", 3);
            val min10sFps = jsonObject.optInt("min10sFps", 125);

            PreferenceManagerLite.putIntPref("change_encode_low_fps_max_count", lowFpsMaxCount);
            PreferenceManagerLite.putIntPref("change_encode_min_10s_fps", min10sFps);

            //是否命中黑机型
            val isBlackModel = if (TextUtils.isEmpty(black)) false else BlackWhiteList.isInList(black)
            //是否命中黑uid
            val isBlackUid = matchesUserSuffix(blackUid)
            //是否命中灰度uid
            val isGrayUid = matchesUserSuffix(grayUid);

            //命中黑uid，or 最低版本不够，or 命中黑机型，关闭
            if (isBlackUid || Build.VERSION.SDK_INT < minsdk || isBlackModel) {
                // A missing minsdk reads as 0, so the SDK check passes. The blacklist is checked
                // before the gray list, so a uid on both lists ends up off.
                LogManagerLite.getInstance().log(
                    tag,
                    "关,isBlackUid=$isBlackUid,SDK_INT =${Build.VERSION.SDK_INT},minsdk=$minsdk,isBlackModel=$isBlackModel"
                )
                PreferenceManagerLite.putBooleanPref("hard_h265_enable", false)
                PreferenceManagerLite.putBooleanPref("soft_265_change_encode", false)
                return;
            }
            //命中灰度名单
            if (isGrayUid) {
                LogManagerLite.getInstance().log(tag, "命中灰度名单，开")
                // Only flags equal to 1 become true. With hardH265=1 and changeEncode=0, hardware
                // is on and soft switching stays off, as already written above.
                PreferenceManagerLite.putBooleanPref("hard_h265_enable", hardH265 == 1)
                PreferenceManagerLite.putBooleanPref("soft_265_change_encode", changeEncode == 1)
                return;
            }
            //版本够，没有命中任何名单，关
            LogManagerLite.getInstance().log(tag, "版本够，没有命中任何名单，关")
            // Users not on the gray list stay off even on allowed devices.
            PreferenceManagerLite.putBooleanPref("hard_h265_enable", false)
            PreferenceManagerLite.putBooleanPref("soft_265_change_encode", false)
        } catch (e: Exception) {
            // Preferences written before the exception stay written.
            LogManagerLite.getInstance().log(tag, Log.getStackTraceString(e))
            e.printStackTrace()
        }
    }
}
