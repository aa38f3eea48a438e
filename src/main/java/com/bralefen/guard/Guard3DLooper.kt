/*
 * Runs tasks on the main thread through one Handler, where each post first clears everything
 * already queued.
 */
package com.bralefen.guard

import android.os.Handler
import android.os.Looper

class Guard3DLooper {
    val handler = Handler(Looper.getMainLooper())

    fun cancelAll() {
        handler.removeCallbacksAndMessages(null)
    }

    fun postReplacing(token: Int, task: Runnable?) {
        handler.removeCallbacksAndMessages(null)
        handler.post(
            object : Runnable {
                override fun run() {
                    task?.run()
                    // After the task runs, anything queued on this handler in the meantime is
                    // dropped.
                    handler.removeCallbacksAndMessages(null)
                }
            }
        )
    }
}
