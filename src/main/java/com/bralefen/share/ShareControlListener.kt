/*
 * Receives whether sharing is allowed and an optional message to show.
 */
package com.bralefen.share

interface ShareControlListener {
    fun onResult(canShare : Boolean, toast: String?)
}
