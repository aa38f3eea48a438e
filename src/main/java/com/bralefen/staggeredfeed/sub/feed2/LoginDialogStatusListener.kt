/*
 * Lets a caller ask whether a login dialog is currently showing.
 */
package com.bralefen.staggeredfeed.sub.feed2

interface LoginDialogStatusListener {
    fun isLoginDialogShowing(): Boolean
}
