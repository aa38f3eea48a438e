package com.bralefen.main.startup

import android.os.Handler
import android.os.Looper
import com.bralefen.env.AppEnvLite
import com.bralefen.main.startup.bean.StartUpActionBean
import com.bralefen.utils.JumpUtils

/**
 * Runs the start-up actions that MainStartUp fetched: each one opens its schema after its delay,
 * in the order given. It runs while an action is still waiting; [cancel] drops those.
 */
class MainStartUpImpl {
    private val handler = Handler(Looper.getMainLooper())
    private val pending = mutableListOf<Runnable>()

    fun isRunning(): Boolean = pending.isNotEmpty()

    fun setActions(actions: List<StartUpActionBean>) {
        cancel()
        var at = 0L
        for (action in actions) {
            val schema = action.schema
            if (schema.isNullOrEmpty()) continue
            at += action.delay.coerceAtLeast(0)
            val run = object : Runnable {
                override fun run() {
                    pending.remove(this)
                    JumpUtils.H5Inner.create(schema).open(AppEnvLite.getContext())
                }
            }
            pending.add(run)
            handler.postDelayed(run, at)
        }
    }

    fun cancel() {
        pending.forEach { handler.removeCallbacks(it) }
        pending.clear()
    }
}
