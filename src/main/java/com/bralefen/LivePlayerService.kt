package com.bralefen

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

/**
 * The service the watch screen binds while it is in the background, so that the process keeps
 * the live it plays (its stream name comes in the binding intent) running; unbinding ends it.
 */
class LivePlayerService : Service() {

    /** The stream of the live played while bound; null while nothing is bound. */
    var streamName: String? = null
        private set

    inner class LocalBinder : Binder() {
        fun getService(): LivePlayerService = this@LivePlayerService
    }

    private val binder = LocalBinder()

    override fun onBind(intent: Intent?): IBinder {
        streamName = intent?.getStringExtra(EXTRA_STREAM_NAME)
        return binder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        streamName = null
        return super.onUnbind(intent)
    }

    companion object {
        const val EXTRA_STREAM_NAME = "stream_name"
    }
}
