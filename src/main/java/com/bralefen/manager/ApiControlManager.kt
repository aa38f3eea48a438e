/*
 * Turns cloud-control JSON into a stored on/off flag for ViewOutlineProvider.setPath by checking
 * whether this device's Build.MODEL appears in a comma-separated blacklist.
 * setOutlineProviderControl parses the value, asks matchesModel whether the model is listed and
 * saves the inverse as a preference. isVideoOutlineEnabled only reads that preference back, so it
 * reports false until a control value has been stored. matchesModel is synchronized and returns
 * false on any parse failure.
 */
package com.bralefen.manager

import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.engine.logfile.LogManagerLite

import org.json.JSONObject

import java.util.Locale

/**
 * 针对部分厂商/机型修改部分api行为, 通过解析BlackList判断机型是否属于黑名单, 从而控制API的行为
 */
object ApiControlManager {
    private const val TAG = "ApiControlManager"

    /**
     * ViewOutlineProvider.setPath 是否可用的key
     */
    private const val outlineProviderKey = "support_outlineprovider_setpath"

    /**
     * 判断机型是否匹配，禁止使用匹配型
     *
     * @param list blacklist列表
     */
    @Synchronized
    fun matchesModel(list: String?): Boolean {
        try {
            // A null list or an empty Build.MODEL never matches.
            if (list != null && !TextUtils.isEmpty(Build.MODEL)) {
                //去掉末尾的空元素
                val split = list.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (item in split) {
                    if (!TextUtils.isEmpty(item)) {
                        if (item.contains("*")) {
                            //存在"*"
                            val star = item.replace("*", "")
                            //以"*"结尾
                            if (item.endsWith("*")) {
                                // Prefix match is case-sensitive: "SM-G*" matches model "SM-G9600"
                                // but not "sm-g9600"; a lone "*" leaves an empty prefix and
                                // matches any model.
                                if (Build.MODEL.startsWith(star)) {
                                    //匹配成功，退出检测
                                    return true
                                }
                            }

                            //以"*"开头
                            if (item.startsWith("*")) {
                                // "*abc*" reaches both checks with "abc", so it matches a model
                                // that starts or ends with "abc", not one that merely contains it.
                                if (Build.MODEL.endsWith(star)) {
                                    //匹配成功，退出检测
                                    return true
                                }
                            }
                        } else {
                            //判断Build.MODEL和配置一致
                            if (Build.MODEL.lowercase(Locale.getDefault()) == item.lowercase(Locale.getDefault())) {
                                //匹配成功，退出检测
                                return true
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogManagerLite.getInstance().log(TAG, "ApiControlManager.checkInListDefultFalse，解析异常=" + Log.getStackTraceString(e))
        }
        return false
    }

    /**
     * 设置ViewOutlineProvider.setPath 是否可用
     *
     * @param value 云控value
     */
    fun setOutlineProviderControl(value: String) {
        try {
            val jsonObject = JSONObject(value)
            //解析黑名单/禁用名单
            val blackList = jsonObject.optString("black_list")
            // A missing or empty black_list counts as not prohibited, so the stored flag becomes
            // true.
            val prohibited = if (!TextUtils.isEmpty(blackList)) matchesModel(blackList) else false

            // Stores the inverse: a listed model saves false; if parsing throws, the previously
            // stored value stays.
            PreferenceManagerLite.putBooleanPref(outlineProviderKey, !prohibited)
        } catch (e: Exception) {
            e.printStackTrace()
            LogManagerLite.getInstance()
                .log(TAG, "ApiControlManager.setOutlineproviderControl，解析异常=" + Log.getStackTraceString(e))
        }
    }


    /**
     * Whether videos may be clipped to an outline: the flag [setOutlineProviderControl] stores,
     * off until the cloud control has allowed it.
     */
    fun isVideoOutlineEnabled(): Boolean = PreferenceManagerLite.getBooleanPref(outlineProviderKey, false)

}
