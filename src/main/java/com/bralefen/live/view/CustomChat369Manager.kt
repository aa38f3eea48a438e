/*
 * Shows a CustomChat369View banner and hides it after a delay, using messages posted to a handler
 * on the main looper. show binds the chat to the view at once and then queues STICK with the chat
 * attached. Handling STICK cancels any pending STICK_TIMEOUT, makes the view visible and, when
 * stick.timeout is positive, schedules STICK_TIMEOUT to hide it. release hides the view and drops
 * every queued message.
 */
package com.bralefen.live.view

import android.os.Looper
import android.os.Message
import com.bralefen.base.WeakHandler
import com.bralefen.bean.chat.ChatCustomChat
import com.bralefen.push.chat.ChatManager

class CustomChat369Manager(val customChat369View: CustomChat369View) : WeakHandler.IHandler {

    private val handler = WeakHandler(this, Looper.getMainLooper())

    private companion object {
        const val STICK = 273
        const val STICK_TIMEOUT = 546
    }

    private fun hideView() {
        customChat369View.hide()
    }

    fun release() {
        hideView()
        // Passing null clears all pending messages, so a queued STICK or STICK_TIMEOUT cannot
        // change the view after release.
        handler.removeCallbacksAndMessages(null)
    }

    fun setOnItemCommentClickListener(listener: ChatManager.OnItemCommentClickListener) {
        customChat369View.setOnItemCommentClickListener(listener)
    }

    override fun handleMessage(msg: Message?) {
        when (msg?.what) {
            STICK -> {
                // A newer STICK restarts the countdown, so an earlier banner's timeout cannot hide
                // this one early.
                handler.removeMessages(STICK_TIMEOUT)
                customChat369View.show()
                (msg?.obj as? ChatCustomChat)?.let { customChat369 ->
                    customChat369.stick?.let { stick ->
                        if (stick.timeout > 0) {
                            // The timeout is in seconds, so a value of 5 gives a 5000 ms delay. A
                            // zero or negative timeout, or a missing stick, leaves the banner
                            // visible until it is hidden some other way.
                            handler.sendEmptyMessageDelayed(STICK_TIMEOUT, stick.timeout * 1000L)
                        }
                    }
                }
            }

            STICK_TIMEOUT -> {
                hideView()
            }
        }
    }

    /**
     * 展示公告，stick.timeout 大于 0 时在到时后消失
     */
    fun show(customChat: ChatCustomChat) {

        // The view is bound before STICK is queued, so show() in handleMessage reveals content
        // that is already in place.
        customChat369View.setCustomChat(customChat)

        val msg = Message.obtain()
        msg.what = STICK
        msg.obj = customChat
        handler.sendMessage(msg)
    }

}
