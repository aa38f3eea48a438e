/*
 * Immutable per-feature rule set parsed from cloud JSON. fromJson fills defaults: version 1,
 * enable false, and strategy.default false when absent. It then validates the parsed rules and
 * throws IllegalArgumentException on violation, so a bad config yields no object; FeatureSwitch
 * catches this and keeps the previous one.
 */
package com.bralefen.manager

import org.json.JSONObject

internal data class FeatureConfig(
    val version: Int,
    val enable: Boolean,
    val uid: UidRule,
    val manufacturer: ListRule,
    val model: ListRule,
    val sdk: SdkRule,
    val defaultStrategy: Boolean,
) {

    companion object {
        fun fromJson(json: JSONObject): FeatureConfig {
            val version = json.optInt("version", 1)
            val enable = json.optBoolean("enable", false)
            val uid = UidRule.fromJson(json.optJSONObject("uid"))
            val manufacturer = ListRule.fromJson(json.optJSONObject("manufacturer"))
            val model = ListRule.fromJson(json.optJSONObject("model"))
            val sdk = SdkRule.fromJson(json.optJSONObject("sdk"))
            val defaultStrategy = json.optJSONObject("strategy")?.optBoolean("default", false) ?: false
            // Equal min and max pass; only min greater than max is rejected.
            require(sdk.min <= sdk.max) { "sdk min(${sdk.min}) > max(${sdk.max})" }
            require(uid.blacklist.none { it.isEmpty() }) { "uid blacklist 不允许空字符串" }
            require(uid.whitelist.none { it.isEmpty() }) { "uid whitelist 不允许空字符串" }
            require("*" !in uid.blacklist) { "uid blacklist 不允许通配符 *" }
            return FeatureConfig(version, enable, uid, manufacturer, model, sdk, defaultStrategy)
        }
    }
}
