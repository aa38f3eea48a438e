/*
 * Launch settings for one game session. Construction throws IllegalArgumentException when any id
 * or the language is blank, or when mgId is not positive.
 */
package com.bralefen.detail.manager.game.platformv2

data class GamePlatformLaunchParams(
    val appId: String,
    val environment: GamePlatformEnvironment,
    val userId: String,
    val roomId: String,
    val mgId: Long,
    val language: String = "zh-CN"
) {
    init {
        require(appId.isNotBlank())
        require(userId.isNotBlank())
        require(roomId.isNotBlank())
        require(mgId > 0)
        require(language.isNotBlank())
    }
}
