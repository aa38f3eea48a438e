package com.bralefen.base.background

/** Hears the app going to the background and coming back to the foreground. */
interface BackgroundListener {
    fun onForeground()

    fun onBackground()
}
