/*
 * Holds immutable SDK settings built through Builder, which writes into a private Values holder.
 * The constructor reads those values and substitutes HTTP catalog and package defaults, and
 * TelemetrySink.NONE, when they are unset. Trusted catalog keys come from a built-in map in Values
 * and are copied into an unmodifiable map on first access. Construction rejects a cache quota
 * below 64 MiB.
 */
package com.bralefen.game.sdk

import com.bralefen.game.sdk.internal.HttpCatalogProvider
import com.bralefen.game.sdk.internal.HttpGamePackageTransport
import com.bralefen.game.sdk.internal.PublicKeys
import java.security.PublicKey
import java.util.Collections

class SdkConfig private constructor(builder: Values) {
    /**
     * Reads the Values' trustedKeys on first access; since Builder has no setter for them, this
     * always holds the built-in keys.
     */
    val trustedCatalogKeys: Map<String, PublicKey> by lazy {
        Collections.unmodifiableMap(LinkedHashMap(builder.trustedKeys))
    }
    val catalogProvider: CatalogProvider = builder.catalogProvider ?: HttpCatalogProvider()
    val cacheQuotaBytes: Long = builder.cacheQuotaBytes
    val telemetrySink: TelemetrySink = builder.telemetrySink ?: TelemetrySink.Companion.NONE
    val packageTransport: GamePackageTransport = builder.packageTransport ?: HttpGamePackageTransport()
    /**
     * Null means none was supplied; no default is substituted.
     */
    val loadingViewFactory: LoadingViewFactory? = builder.loadingViewFactory
    val credentialProvider: CredentialProvider? = builder.credentialProvider

    init {
        // Checked once defaults are applied; for example 32 MiB (33554432) throws
        // IllegalArgumentException, while the 256 MiB default passes.
        require(cacheQuotaBytes >= MINIMUM_CACHE_BYTES) { "cache quota is too small" }
    }

    /**
     * Every setter mutates the same Values and returns this for chaining, so build() can be called
     * repeatedly and each config captures the settings current at that moment.
     */
    class Builder {
        private val values = Values()

        fun catalogProvider(value: CatalogProvider?): Builder {
            values.setCatalogProvider(value)
            return this
        }

        /**
         * Not validated here; the quota is checked when build() constructs the config.
         */
        fun cacheQuotaBytes(value: Long): Builder {
            values.setCacheQuotaBytes(value)
            return this
        }

        fun telemetrySink(value: TelemetrySink?): Builder {
            values.setTelemetrySink(value)
            return this
        }

        fun packageTransport(value: GamePackageTransport?): Builder {
            values.setPackageTransport(value)
            return this
        }

        fun loadingViewFactory(value: LoadingViewFactory?): Builder {
            values.setLoadingViewFactory(value)
            return this
        }

        fun credentialProvider(value: CredentialProvider?): Builder {
            values.setCredentialProvider(value)
            return this
        }

        fun build(): SdkConfig {
            return SdkConfig(values)
        }
    }

    /**
     * Mutable holder behind one Builder; each built config reads its fields, and its keys lazily.
     */
    private class Values internal constructor() {
        /** Built-in catalog signing keys, keyed by key id. */
        internal val trustedKeys: Map<String, PublicKey> by lazy {
            mapOf(
                "prod-20261020-current-e18c0347d4d3" to
                    PublicKeys.parsePublicKey("MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE7VdfsEH0A3vVq8WT3KBiuKHL9Zz/9PzYTmuKL/tH35HD39daHSZ9V6jxiVLqY4vAqy7i2Adz8ypPIt8WvcZOag==")
            )
        }
        internal var catalogProvider: CatalogProvider? = null
        /**
         * Starts at DEFAULT_CACHE_BYTES unless the Builder overrides it.
         */
        internal var cacheQuotaBytes: Long = DEFAULT_CACHE_BYTES
        internal var telemetrySink: TelemetrySink? = null
        internal var packageTransport: GamePackageTransport? = null
        internal var loadingViewFactory: LoadingViewFactory? = null
        internal var credentialProvider: CredentialProvider? = null

        fun setCatalogProvider(value: CatalogProvider?) {
            this.catalogProvider = value
        }

        fun setCacheQuotaBytes(value: Long) {
            this.cacheQuotaBytes = value
        }

        fun setTelemetrySink(value: TelemetrySink?) {
            this.telemetrySink = value
        }

        fun setPackageTransport(value: GamePackageTransport?) {
            this.packageTransport = value
        }

        fun setLoadingViewFactory(value: LoadingViewFactory?) {
            this.loadingViewFactory = value
        }

        fun setCredentialProvider(value: CredentialProvider?) {
            this.credentialProvider = value
        }
    }

    companion object {
        /**
         * 256 MiB equals 268435456 bytes.
         */
        const val DEFAULT_CACHE_BYTES: Long = 256L * 1024L * 1024L
        /**
         * 64 MiB equals 67108864 bytes; this is the lower bound enforced in init.
         */
        private const val MINIMUM_CACHE_BYTES: Long = 64L * 1024L * 1024L
    }
}
