/*
 * Process-wide holder that must be initialized once before createService or executor is used,
 * since both throw IllegalStateException until then. init builds a Retrofit service factory and an
 * executor from one config and publishes them together as a single volatile Runtime, so readers
 * need no lock.
 */
package com.bralefen.core.network

object CoreNetwork {
    @Volatile
    private var runtime: Runtime? = null
    private val lock = Any()

    @JvmStatic
    fun init(config: CoreNetworkConfig) {
        synchronized(lock) {
            // A second init fails instead of replacing the runtime.
            if (runtime != null) {
                error("CoreNetwork has already been initialized.")
            }
            runtime = Runtime(
                serviceFactory = RetrofitServiceFactory(config),
                apiExecutor = ApiExecutor(config.apiEnvelopeObserver),
            )
        }
    }

    @JvmStatic
    val isInitialized: Boolean
        get() = runtime != null

    @JvmStatic
    fun <T : Any> createService(base: ApiBase, serviceClass: Class<T>): T =
        getRuntime().serviceFactory.createService(base, serviceClass)

    @JvmStatic
    val executor: ApiExecutor
        get() = getRuntime().apiExecutor

    private fun getRuntime(): Runtime =
        runtime ?: error("CoreNetwork is not initialized.")

    private data class Runtime(
        val serviceFactory: RetrofitServiceFactory,
        val apiExecutor: ApiExecutor,
    )
}
