package com.bralefen.dynamicloader

import com.engine.logfile.LogManagerLite
import com.bralefen.manager.PreferenceManagerLite

/**
 * Holds the per-model download descriptors parsed from a JSON config and hands out snapshots of
 * them tagged with a revision. Both entry points run under one lock and first load, once, the last
 * accepted config from preferences. Each new config is therefore checked against previously
 * accepted descriptors. Accepting a config replaces the map, bumps the revision and persists the
 * raw text. A rejected config leaves all state unchanged.
 */
object MediaModelCloudConfig {
    private val lock = Any()
    @Volatile
    private var descriptors: Map<SupportedMediaModel, MediaModelDescriptor> = emptyMap()
    /**
     * Incremented once per accepted config and copied into every snapshot.
     */
    private var revision = 0L
    @Volatile
    private var configLoaded = false

    @JvmStatic
    fun applyConfig(value: String): Boolean = synchronized(lock) {
        // Loading the cache first lets parseConfig compare against persisted descriptors, so a
        // changed fingerprint under an old version is caught even on the first call.
        loadCachedConfig()
        val parsed = try {
            MediaModelConfigParser.parseConfig(value, descriptors)
        } catch (error: Throwable) {
            log("action=configRejected,error=${error.javaClass.simpleName},reason=${error.message.orEmpty()}")
            return false
        }
        descriptors = parsed
        revision += 1L
        try {
            // A persistence failure is only logged; the new descriptors stay active in memory.
            PreferenceManagerLite.putStringPref("media_model_download_last_good", value)
        } catch (error: Throwable) {
            log("action=configPersistFailed,error=${error.javaClass.simpleName}")
        }
        configLoaded = true
        log(
            "action=configApplied,supported=${parsed.keys.joinToString {
                it.configKey
            }}"
        )
        true
    }

    private fun loadCachedConfig() {
        if (configLoaded) return
        val cached = try {
            PreferenceManagerLite.getStringPrefWithDefault(
                "media_model_download_last_good",
                ""
            )
        } catch (error: Throwable) {
            log("action=cachedConfigReadFailed,error=${error.javaClass.simpleName}")
            ""
        }
        if (cached.isNotBlank()) {
            descriptors = try {
                MediaModelConfigParser.parseConfig(cached, emptyMap())
            } catch (error: Throwable) {
                log("action=cachedConfigRejected,error=${error.javaClass.simpleName}")
                emptyMap()
            }
        }
        configLoaded = true
    }

    internal fun getConfigSnapshot(model: SupportedMediaModel): MediaModelConfigSnapshot =
        synchronized(lock) {
            loadCachedConfig()
            val descriptor = descriptors[model]
            // A descriptor with an incompatible API version counts as absent, but the snapshot
            // still carries the current revision.
            val compatible = when {
                descriptor == null -> null
                descriptor.matchesApiVersion(model) -> descriptor
                else -> {
                    log(
                        "model=${model.configKey},action=descriptorRejected,reason=modelApiIncompatible," +
                            "configured=${descriptor.modelApiVersion},required=${model.requiredApiVersion}"
                    )
                    null
                }
            }
            MediaModelConfigSnapshot(revision, compatible)
        }

    private fun log(message: String) {
        LogManagerLite.getInstance().log("MediaModelCloudConfig", message)
    }
}
