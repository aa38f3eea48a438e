/*
 * Debug switch whose getter always returns false.
 */
package com.bralefen.detail.manager.game.platformv2

object GamePlatformDebugSettings {
    val isEnabled: Boolean
        get() = false
}
