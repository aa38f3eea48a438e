package com.bralefen.env

/**
 * Whether the app survives a web page's lost render process. Cloud control turns the handling on
 * per kind of page (dialog, activity, live room, other); a WebView client asks
 * handleRenderProcessGone() and returns its answer, so true keeps the app alive (the page is
 * lost) and false lets the system end the app as for any unhandled render crash.
 */
class H5Utils {
    @Volatile var dialogSwitch = false
    @Volatile var activitySwitch = false
    @Volatile var liveRoomSwitch = false
    @Volatile var otherSwitch = false

    /** The callers don't say which kind of page they show, so any switch that is on counts. */
    fun isHandled(): Boolean = dialogSwitch || activitySwitch || liveRoomSwitch || otherSwitch

    companion object {
        @JvmField
        val instance = H5Utils()

        @JvmStatic
        fun handleRenderProcessGone(): Boolean = instance.isHandled()

        @JvmStatic
        fun isRenderProcessGoneHandled(): Boolean = handleRenderProcessGone()
    }
}
