package com.bralefen.detail.manager.game.platformv2

/**
 * A game SDK step that failed: the operation it failed in ("CORE" for the core set-up) and the
 * SDK's code. The host coordinator reports it as SDK_OPERATION_CODE.
 */
class GamePlatformSdkFailure(
    val operation: String,
    val code: Int,
) : Exception("$operation $code")
