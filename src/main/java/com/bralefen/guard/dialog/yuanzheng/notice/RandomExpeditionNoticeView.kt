package com.bralefen.guard.dialog.yuanzheng.notice

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

/**
 * The expedition's notice line: shows its notices one after another, a few seconds each, round
 * and round while attached.
 */
class RandomExpeditionNoticeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private val notices = mutableListOf<String>()
    private var index = 0
    private val next = object : Runnable {
        override fun run() {
            if (notices.isEmpty()) return
            index = (index + 1) % notices.size
            text = notices[index]
            if (notices.size > 1) postDelayed(this, INTERVAL)
        }
    }

    fun setNotices(list: List<String>) {
        removeCallbacks(next)
        notices.clear()
        notices.addAll(list)
        index = 0
        text = notices.firstOrNull()
        if (notices.size > 1) postDelayed(next, INTERVAL)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        removeCallbacks(next)
        if (notices.size > 1) postDelayed(next, INTERVAL)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(next)
    }

    companion object {
        private const val INTERVAL = 3000L
    }
}
