/*
 * Loads and initializes the platform core once, publishing progress as a StateFlow of Stage plus
 * an optional reason. start() moves IDLE to LOADING and launches a coroutine that loads a
 * configuration for the environment read at that moment. The coroutine then rechecks cancellation,
 * permission and environment before it calls initialize, caches the configuration and sets READY.
 * Each failure sets UNAVAILABLE with a reason code that is also sent to reportFailure. Nothing
 * here resets the stage to IDLE, so start() runs the load at most once.
 */
package com.bralefen.detail.manager.game.platformv2

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class GamePlatformCoreProcess(
    private val scope: CoroutineScope,
    private val environment: () -> GamePlatformEnvironment,
    private val permitted: () -> Boolean,
    private val load: suspend (GamePlatformEnvironment) -> GamePlatformCoreConfiguration,
    private val initialize: (GamePlatformCoreConfiguration) -> Unit,
    private val reportFailure: (String) -> Unit
) {
    enum class Stage {
        IDLE,
        LOADING,
        READY,
        UNAVAILABLE
    }

    data class Status(
        val stage: Stage,
        val reason: String? = null
    )

    private val mutableStatus = MutableStateFlow(Status(Stage.IDLE))
    val status: StateFlow<Status> = mutableStatus.asStateFlow()

    @Volatile
    private var cachedConfiguration: GamePlatformCoreConfiguration? = null

    private fun markUnavailable(reason: String) {
        mutableStatus.value = Status(Stage.UNAVAILABLE, reason)
        reportFailure(reason)
    }

    /**
     * The cache is set only after initialize succeeds, and it is returned only while permitted and
     * while environment() equals the environment it was loaded for: a configuration loaded for
     * TEST reads as null under PROD.
     */
    fun getValidConfiguration(): GamePlatformCoreConfiguration? {
        val configuration = cachedConfiguration ?: return null
        if (!permitted() || configuration.environment != environment()) return null
        return configuration
    }

    fun start() {
        if (!permitted() || mutableStatus.value.stage != Stage.IDLE) return
        val targetEnvironment = environment()
        mutableStatus.value = Status(Stage.LOADING)
        scope.launch {
            val configuration = try {
                load(targetEnvironment)
            } catch (error: CancellationException) {
                markUnavailable("CORE_INITIALIZATION_CANCELLED")
                throw error
            } catch (error: Exception) {
                markUnavailable("CORE_INITIALIZATION_FAILED")
                return@launch
            } catch (error: LinkageError) {
                markUnavailable("CORE_NOT_AVAILABLE")
                return@launch
            }
            try {
                ensureActive()
                if (!permitted()) {
                    markUnavailable("CORE_NOT_PERMITTED")
                    return@launch
                }
                // Rejects both a change of environment() during the load and a loader that
                // returned a configuration for another environment.
                if (environment() != targetEnvironment || configuration.environment != targetEnvironment) {
                    markUnavailable("CORE_ENVIRONMENT_CHANGED")
                    return@launch
                }
                initialize(configuration)
                cachedConfiguration = configuration
                mutableStatus.value = Status(Stage.READY)
            } catch (error: CancellationException) {
                markUnavailable("CORE_INITIALIZATION_CANCELLED")
                throw error
            } catch (error: Exception) {
                markUnavailable("CORE_INITIALIZATION_FAILED")
            } catch (error: LinkageError) {
                markUnavailable("CORE_NOT_AVAILABLE")
            }
        }
    }
}
