/*
 * Maps each environment to the value sent on the wire and the base address of its game service.
 */
package com.bralefen.detail.manager.game.platformv2

enum class GamePlatformEnvironment(
    val wireValue: String,
    val serviceBaseUrl: String
) {
    TEST(
        wireValue = "test",
        serviceBaseUrl = "https://game-service.test.example"
    ),
    PROD(
        wireValue = "prod",
        serviceBaseUrl = "https://game-service.example"
    )
}
