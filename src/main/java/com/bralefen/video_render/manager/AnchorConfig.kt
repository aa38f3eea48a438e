/*
 * Keeps the set of ids listed under "anchor_tls_list" and answers whether a uid, or the current
 * user's, is in it. onConfigChanged rebuilds the whole set from each JSON value, and both queries
 * call ensureLoaded before reading it.
 */
package com.bralefen.video_render.manager

import com.engine.logfile.LogManagerLite
import com.bralefen.config.BaseControlConfig
import com.bralefen.user.UserUtilsLite
import org.json.JSONArray
import org.json.JSONObject

/**
 * 主播配置管理类，处理 key = anchor_config_save_key 对应的配置，
 * 并内置 JSON 解析逻辑。
 *
 * 配置格式示例：
 * {
 *     "anchor_tls_list":["123","456","789","abc","def","ghi"]
 * }
 */
object AnchorConfig : BaseControlConfig() {

    /**
     * The set is replaced as a whole and never mutated, so readers see either the old set or the
     * complete new one.
     */
    @Volatile
    private var anchorTlsSet: Set<String> = emptySet()

    override fun getPreferenceKey(): String = "anchor_config_save_key"

    /**
     * Entries are trimmed, blank ones are dropped and duplicates collapse in first-seen order,
     * e.g. [" a ", "a", ""] gives {a}.
     */
    private fun parseTlsList(jsonArray: JSONArray?): Set<String> {
        if (jsonArray == null) return emptySet()
        val result = LinkedHashSet<String>(jsonArray.length())
        for (index in 0 until jsonArray.length()) {
            val raw = jsonArray.optString(index)?.trim()
            if (!raw.isNullOrEmpty()) {
                result.add(raw)
            }
        }
        return result
    }

    /**
     * A parse failure or a missing key leaves parsedAnchorSet empty, so a bad value clears the set
     * instead of keeping the previous one.
     */
    override fun onConfigChanged(value: String) {
        var parsedAnchorSet: Set<String> = emptySet()
        try {
            val root = JSONObject(value)
            val array = root.optJSONArray("anchor_tls_list")
            parsedAnchorSet = parseTlsList(array)
            LogManagerLite.getInstance().log("AnchorConfig", "parseControl anchorTlsListCount=" + parsedAnchorSet.size)
        } catch (e: Exception) {
            e.printStackTrace()
            LogManagerLite.getInstance().log("AnchorConfig", "parseControl parse error:" + value)
        }
        anchorTlsSet = parsedAnchorSet
    }

    fun isCurrentUserAnchor(): Boolean {
        ensureLoaded()
        return isAnchorUid(UserUtilsLite.getUserId())
    }

    /**
     * Input is trimmed before lookup, so " 123 " matches "123"; null or blank uids always return
     * false.
     */
    fun isAnchorUid(anchorUid: String?): Boolean {
        ensureLoaded()
        val normalizedUid = anchorUid?.trim()
        if (normalizedUid.isNullOrEmpty()) {
            return false
        }
        return anchorTlsSet.contains(normalizedUid)
    }
}
