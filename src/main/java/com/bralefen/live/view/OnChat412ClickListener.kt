/*
 * Declares one callback, onClose, with no arguments or return value.
 */
package com.bralefen.live.view

interface OnChat412ClickListener {

    fun onClose()
}
