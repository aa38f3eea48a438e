/*
 * Exception that keeps its short failure reason as a readable property.
 */
package com.bralefen.detail.manager.game.platformv2.data.remote

internal class GamePlatformCodeFailure(val reason: String) : IllegalStateException(reason)
