/*
 * Holds one optional text message, null until a caller assigns it.
 */
package com.bralefen.dispatch

class CloseLiveEvent {
    var message: String? = null
}
