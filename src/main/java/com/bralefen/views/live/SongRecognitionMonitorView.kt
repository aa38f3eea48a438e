package com.bralefen.views.live

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.bralefen.live.hard.song.SongManager
import com.bralefen.live.hard.song.SongRecognitionMonitorTextFormatter

/**
 * The song-recognition monitor over the live room: the text of SongManager's monitor snapshot,
 * read again every REFRESH_INTERVAL_MS from start until stop.
 */
class SongRecognitionMonitorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var running = false

    private val refreshTask = object : Runnable {
        override fun run() {
            if (!running) return
            refresh()
            postDelayed(this, REFRESH_INTERVAL_MS)
        }
    }

    init {
        setTextColor(Color.WHITE)
        setBackgroundColor(0x99000000.toInt())
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
    }

    fun start() {
        if (running) return
        running = true
        refreshTask.run()
    }

    fun stop() {
        running = false
        removeCallbacks(refreshTask)
    }

    private fun refresh() {
        text = SongRecognitionMonitorTextFormatter.formatSnapshot(SongManager.createMonitorSnapshot())
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val REFRESH_INTERVAL_MS = 1000L
    }
}
