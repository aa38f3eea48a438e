package com.bralefen.dylayout

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings

/**
 * Written for the build (the first commit lacks it; from AudioWaveFrameScheduler): whether the user
 * turned animations off (the animator duration scale 0), and a call back when that setting changes
 * while observed (between start and stop; release ends it for good).
 */
internal class ReduceMotionObserver(context: Context, private val onChange: () -> Unit) {
    private val resolver = context.applicationContext.contentResolver
    private var observing = false
    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) = onChange()
    }

    fun isReduceMotionEnabled(): Boolean =
        Settings.Global.getFloat(resolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f

    fun start() {
        if (observing) return
        observing = true
        resolver.registerContentObserver(Settings.Global.getUriFor(Settings.Global.ANIMATOR_DURATION_SCALE), false, observer)
    }

    fun stop() {
        if (!observing) return
        observing = false
        resolver.unregisterContentObserver(observer)
    }

    fun release() = stop()
}
