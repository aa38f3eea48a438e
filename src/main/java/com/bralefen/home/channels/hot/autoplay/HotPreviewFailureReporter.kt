/*
 * Reports a preview start failure with its exception, if any; usable as a lambda.
 */
package com.bralefen.home.channels.hot.autoplay

fun interface HotPreviewFailureReporter {
    fun report(
        failure: HotPreviewStartFailure,
        error: Exception?
    )
}
