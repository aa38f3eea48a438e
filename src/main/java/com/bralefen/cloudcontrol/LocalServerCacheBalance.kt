/*
 * Applies a cloud-controlled JSON of cache limits to QHVCPlayerCache, both when a control record
 * arrives and on demand from the stored localServer_cache_balance preference.
 */
package com.bralefen.cloudcontrol

import com.bralefen.cloudcontrol.info.ControlDBInfo
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.utils.QhvcSdkHelper
import com.bralefen.video_render.player.QHVCPlayerCache
import org.json.JSONObject

/**
 * 本地服务缓存均衡控制
 */
class LocalServerCacheBalance : DefaultControlProcessor() {
    // 缓存配置，读取 total、limit 中的 "1"、threshold、delay

    private fun applyCacheConfig(cacheCfg: String?) {
        // Null or empty input does nothing, so the cache settings stay as before.
        if (cacheCfg == null) return
        if (cacheCfg.isEmpty()) return
        try {
            QhvcSdkHelper.getInstance().ensureInit()
            val json = JSONObject(cacheCfg)
            val cache = QHVCPlayerCache
            cache.setTotal(json.optInt("total", 500))
            val limit = json.optJSONObject("limit")
            // Without a limit object setLimit is not called at all, unlike the other keys, which
            // fall back to defaults (a missing total gives 500).
            if (limit != null) {
                cache.setLimit(limit.optInt("1", 100))
            }
            cache.setThreshold(json.optInt("threshold", 20))
            cache.setDelay(json.optInt("delay", 2))
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    override fun processControlInfo(info: ControlDBInfo?) {
        super.processControlInfo(info)
        applyCacheConfig(info?.value)
    }

    fun loadCacheConfig() {
        applyCacheConfig(PreferenceManagerLite.getStringPref("localServer_cache_balance"))
    }
}
