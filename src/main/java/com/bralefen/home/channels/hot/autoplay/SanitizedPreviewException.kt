/*
 * Keeps only the error's class name as the message, plus its stack trace, with no cause attached.
 */
package com.bralefen.home.channels.hot.autoplay

class SanitizedPreviewException(error: Exception) : RuntimeException(error.javaClass.name) {
    init {
        stackTrace = error.stackTrace
    }
}
