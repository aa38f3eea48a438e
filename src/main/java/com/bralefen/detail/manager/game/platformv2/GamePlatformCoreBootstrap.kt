/*
 * Process-wide entry point that lazily builds a GamePlatformCoreProcess and gives it the
 * environment, a readiness check, a configuration loader, SDK initialization and failure logging.
 * onApplicationReady records the Application on the main scope and starts the process. isReady
 * stays false until that call. Callers then read configuration, getState or ensureLaunchable, and
 * each of these forces the lazy process into existence.
 */
package com.bralefen.detail.manager.game.platformv2

import android.app.Application
import com.engine.logfile.logMessage
import com.bralefen.game.sdk.HJGameSdk
import com.bralefen.network.HttpConstant
import com.bralefen.privacy.PrivacyConfig
import com.bralefen.utils.isAppReady
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal object GamePlatformCoreBootstrap {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope. Main.immediate runs a
     * launch at once when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val processLazy = lazy {
        GamePlatformCoreProcess(
            scope = scope,
            environment = ::environment,
            permitted = { isReady() },
            load = { environment -> GamePlatformCoreConfiguration(environment) },
            initialize = ::configure,
            reportFailure = ::logInitFailure,
        )
    }
    private val coreProcess: GamePlatformCoreProcess by processLazy

    @Volatile
    private var application: Application? = null

    internal fun environment(): GamePlatformEnvironment =
        if (HttpConstant.isTestEnv) GamePlatformEnvironment.TEST else GamePlatformEnvironment.PROD

    val configuration: GamePlatformCoreConfiguration?
        get() = coreProcess.getValidConfiguration()

    /**
     * Throws code 2013 when there is no valid configuration, and 2001 when its environment differs
     * from the params.
     */
    fun ensureLaunchable(params: GamePlatformLaunchParams) {
        val current = configuration ?: throw GamePlatformSdkFailure(
            operation = "CORE",
            code = 2013,
        )
        if (!current.matches(params)) {
            throw GamePlatformSdkFailure(
                operation = "CORE",
                code = 2001,
            )
        }
    }

    /**
     * Checks run in order: an unsupported runtime takes precedence over the loading stage, and
     * otherwise the process's reason or a fallback is returned.
     */
    fun getState(): String = when {
        !GamePlatformRuntimeSupport.isArm64Supported() -> "UNSUPPORTED_RUNTIME"
        coreProcess.status.value.stage == GamePlatformCoreProcess.Stage.LOADING -> "CORE_PREPARING"
        else -> coreProcess.status.value.reason ?: "CORE_NOT_READY"
    }

    @JvmStatic
    fun onApplicationReady(app: Application) {
        scope.launch {
            val previous = application
            // Only the first Application is kept. A different instance is logged and ignored,
            // while the same instance calls start again.
            if (previous != null && previous !== app) {
                logMessage("GamePlatformV2", "core_initialization_failure=CORE_APPLICATION_CHANGED")
                return@launch
            }
            application = app
            coreProcess.start()
        }
    }

    private fun isReady(): Boolean {
        val current = application ?: return false
        return isAppReady(current) &&
            GamePlatformRuntimeSupport.isArm64Supported() &&
            PrivacyConfig.isPrivacyAgreed()
    }

    private fun configure(config: GamePlatformCoreConfiguration) {
        // Throws if no Application has been recorded yet.
        HJGameSdk.initialize(requireNotNull(application), config.sdkConfig)
    }

    private fun logInitFailure(reason: String) {
        logMessage("GamePlatformV2", "core_initialization_failure=$reason")
    }
}
