/*
 * Builds the client capability JSON for the personal game platform, or returns null when
 * GamePlatformRuntimeSupport reports no arm64 support or the SDK version is not three
 * dot-separated numbers.
 */
package com.bralefen.detail.manager.game.platformv2

import com.google.gson.JsonObject

object GamePlatformPersonalClient {
    fun buildInfoJson(
        api: Int,
        process64Bit: Boolean,
        abis: List<String>,
        sdkVersion: String,
    ): String? {
        if (GamePlatformRuntimeSupport.isArm64Supported(api, process64Bit, abis)
                .not()
        ) return null
        // matches needs the whole string, so "1.12.0" passes while "1.2" or "1.2.3-beta" returns
        // null.
        if (Regex("""[0-9]{1,3}\.[0-9]{1,3}\.[0-9]{1,3}""").matches(
                sdkVersion,
            ).not()
        ) return null
        return JsonObject()
            .apply {
                addProperty("version", 2)
                addProperty("platform", "android")
                addProperty("supportsPersonalGamePlatform", true)
                addProperty("protocol", "game_platform_v2")
                addProperty("sdkVersion", sdkVersion)
                addProperty("apiLevel", api)
                addProperty("abi", "arm64-v8a")
                addProperty("is64Bit", true)
            }.toString()
    }
}
