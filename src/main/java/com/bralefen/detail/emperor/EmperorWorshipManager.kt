package com.bralefen.detail.emperor

import android.os.Looper
import android.os.Message
import com.bralefen.base.WeakHandler

/**
 * Drives an EmperorWorshipView: show binds the data and shows it, and it hides again after its
 * showTime (seconds; zero or less stays until hidden). remove hides it when it shows the user who
 * left.
 */
class EmperorWorshipManager(val emperorWorshipView: EmperorWorshipView) : WeakHandler.IHandler {

    private val handler = WeakHandler(this, Looper.getMainLooper())

    private companion object {
        const val HIDE = 1
    }

    fun show(data: EmperorWorshipData) {
        handler.removeMessages(HIDE)
        emperorWorshipView.bind(data)
        emperorWorshipView.show()
        if (data.showTime > 0) {
            handler.sendEmptyMessageDelayed(HIDE, data.showTime * 1000L)
        }
    }

    fun setText(text: String?) {
        emperorWorshipView.setText(text)
    }

    /** The user uid left the room: a banner about that user goes away. */
    fun remove(uid: String?) {
        val shown = emperorWorshipView.data?.emperor ?: return
        if (uid != null && uid == shown.uid) {
            hide()
        }
    }

    private fun hide() {
        handler.removeMessages(HIDE)
        emperorWorshipView.hide()
    }

    fun release() {
        hide()
        handler.removeCallbacksAndMessages(null)
    }

    override fun handleMessage(msg: Message?) {
        if (msg?.what == HIDE) {
            emperorWorshipView.hide()
        }
    }
}
