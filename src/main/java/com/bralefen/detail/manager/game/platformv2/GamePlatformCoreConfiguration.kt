/*
 * Pairs an environment with a default-built SDK config, and launch params match on environment
 * alone.
 */
package com.bralefen.detail.manager.game.platformv2

import com.bralefen.game.sdk.SdkConfig

class GamePlatformCoreConfiguration internal constructor(
    val environment: GamePlatformEnvironment,
) {
    /**
     * Built once per instance from builder defaults.
     */
    internal val sdkConfig: SdkConfig = SdkConfig.Builder().build()

    fun matches(params: GamePlatformLaunchParams): Boolean =
        environment == params.environment

    override fun toString(): String = "GamePlatformCoreConfiguration([redacted])"
}
