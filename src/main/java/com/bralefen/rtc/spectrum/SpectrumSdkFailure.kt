/*
 * Exception carrying a failure stage, whose name becomes the message, plus an optional code.
 */
package com.bralefen.rtc.spectrum

internal class SpectrumSdkFailure(
    internal val stage: SpectrumFailureStage,
    internal val code: Int? = null
) : RuntimeException(stage.name)
