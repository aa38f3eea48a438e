package com.bralefen.config

import com.bralefen.manager.PreferenceManagerLite
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 轻量级控制开关基类。
 *
 * - preferenceKey：preference 中存储配置的 key
 * - 子类只需重写 [onConfigChanged] 来解析 JSON String
 */
abstract class BaseControlConfig {

    private val loaded = AtomicBoolean(false)

    abstract fun getPreferenceKey(): String

    /**
     * 当配置值被应用时回调（JSON 解析逻辑写在这里）。
     * @param value 原始 JSON 字符串（本地无缓存时为 "{}"）。
     */
    public abstract fun onConfigChanged(value: String)

    /**
     * 尚未加载时读取本地缓存并应用。
     */
    public fun ensureLoaded() {
        if (!loaded.get()) {
            // With nothing cached, subclasses receive "{}", so onConfigChanged always gets a JSON
            // object string on this path.
            val cached = PreferenceManagerLite.getStringPrefWithDefault(getPreferenceKey(), "{}")!!
            applyValue(cached, isLocal = true)
            loaded.set(true)
        }
    }

    fun getLoaded(): AtomicBoolean {
        return loaded
    }

    /**
     * 应用配置值；[isLocal] 为 false 时先写入本地缓存。
     */
    fun applyValue(value: String, isLocal: Boolean) {
        // Remote values are cached before being applied so the next ensureLoaded reads them. Local
        // values came from that cache and are not written back.
        if (!isLocal) {
            PreferenceManagerLite.putStringPref(getPreferenceKey(), value)
        }
        onConfigChanged(value)
        // After any apply, ensureLoaded skips the cache read.
        loaded.set(true)
    }
}
