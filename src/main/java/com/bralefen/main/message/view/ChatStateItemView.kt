package com.bralefen.main.message.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The online-state choice of the chat settings: "active" or "invisible", the chosen one marked.
 * Choosing the other one tells the listener the new state (true for active); choosing the marked
 * one again changes nothing.
 */
class ChatStateItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val activeView: TextView = choice(ACTIVE_TEXT)
    private val invisibleView: TextView = choice(INVISIBLE_TEXT)
    private var listener: ((Boolean) -> Unit)? = null

    var isOnline = true
        private set

    init {
        orientation = VERTICAL
        addView(activeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(invisibleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        activeView.setOnClickListener { choose(true) }
        invisibleView.setOnClickListener { choose(false) }
        setOnline(true)
    }

    private fun choice(text: String): TextView = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER_VERTICAL
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad / 2, pad, pad / 2)
    }

    /** Marks the state without telling the listener. */
    fun setOnline(online: Boolean) {
        isOnline = online
        activeView.isSelected = online
        invisibleView.isSelected = !online
        activeView.setTextColor(if (online) CHOSEN else PLAIN)
        invisibleView.setTextColor(if (online) PLAIN else CHOSEN)
    }

    fun setListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    private fun choose(online: Boolean) {
        if (online == isOnline) return
        setOnline(online)
        listener?.invoke(online)
    }

    private companion object {
        const val ACTIVE_TEXT = "活跃中"
        const val INVISIBLE_TEXT = "隐身中"
        val CHOSEN = Color.parseColor("#FFFF4F7B")
        val PLAIN = Color.parseColor("#FF333333")
    }
}
