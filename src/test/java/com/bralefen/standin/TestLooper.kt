package com.bralefen.standin

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Main-looper idling shared by the tests that wait for the app's asynchronous work. */
object TestLooper {

    /** Idles the main looper until done holds, at most tries times, 10 ms apart. */
    @JvmStatic
    @JvmOverloads
    fun idleUntil(tries: Int = 500, done: () -> Boolean) {
        repeat(tries) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }
}
