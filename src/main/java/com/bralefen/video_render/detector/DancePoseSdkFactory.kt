/*
 * Produces a DancePoseSdk on each call; a lambda can implement it.
 */
package com.bralefen.video_render.detector

fun interface DancePoseSdkFactory {
    fun create(): DancePoseSdk
}
