package com.bralefen.main.newuserhelper

/**
 * Shared log tag for request failures in this package. Request starts are logged under the feed
 * tag instead.
 */
val TAG = "devtag"

/** Written for the build: logs [message] under this tag. */
internal infix fun String.dpLog(message: String) {
    com.engine.logfile.LogManagerLite.getInstance().log(this, message)
}
