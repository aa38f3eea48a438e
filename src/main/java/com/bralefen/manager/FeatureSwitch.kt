/*
 * Keeps the newest FeatureConfig per feature key. addConfig parses, validates and replaces an
 * entry unless the incoming version is lower.
 */
package com.bralefen.manager

import org.json.JSONObject

import java.util.concurrent.ConcurrentHashMap

object FeatureSwitch {

    private val configs = ConcurrentHashMap<String, FeatureConfig>()

    /**
     * 从云控数据初始化
     */
    @Synchronized
    fun addConfig(featureKey: String, configJson: String) {
        try {
            val json = JSONObject(configJson)
            val newConfig = FeatureConfig.fromJson(json)
            val oldConfig = configs[featureKey]
            // Equal versions replace: stored 3, incoming 2 is ignored, incoming 3 overwrites.
            if (oldConfig != null && newConfig.version < oldConfig.version) {
                //忽略老版本的云控
                return
            }
            configs[featureKey] = newConfig
        } catch (e: Exception) {
            //解析失败时忽略该配置
        }
    }
}
