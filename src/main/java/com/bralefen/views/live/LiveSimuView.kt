package com.bralefen.views.live

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bralefen.base.DragListener
import com.bralefen.bean.chat.ChatGongmu
import com.bralefen.push.bean.PushSimuBean

/**
 * The floating notice card of a live room (a private-message push, a public notice of an anchor
 * or a plain text), made by LazySimuViewHolder. It can be dragged up and down, no higher than the
 * drag limit above its top margin, and its close word takes it away through the close listener.
 */
class LiveSimuView(context: Context) : FrameLayout(context) {
    private val textView = TextView(context)
    private val closeView = TextView(context)
    private var topMargin = 0
    private var dragLimit = 0
    private var dragListener: DragListener? = null
    private var onClose: ((LiveSimuView) -> Unit)? = null
    private var landscape = false
    private var lastY = 0f
    private var dragging = false

    init {
        setBackgroundColor(Color.parseColor("#CC222222"))
        textView.setTextColor(Color.WHITE)
        textView.setPadding(24, 16, 72, 16)
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        closeView.text = "×"
        closeView.setTextColor(Color.WHITE)
        closeView.setPadding(24, 16, 24, 16)
        closeView.setOnClickListener { onClose?.invoke(this) }
        addView(closeView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.TOP))
    }

    fun setTopMargin(topMargin: Int) {
        this.topMargin = topMargin
    }

    fun setDragLimit(limit: Int) {
        dragLimit = limit
    }

    fun setDragListener(listener: DragListener?) {
        dragListener = listener
    }

    fun setOnCloseListener(listener: (LiveSimuView) -> Unit) {
        onClose = listener
    }

    fun setLandscape(isLandscape: Boolean) {
        landscape = isLandscape
        textView.maxLines = if (isLandscape) 2 else 3
    }

    fun showSimu(data: PushSimuBean?) {
        val title = data?.mTitle.orEmpty()
        val text = data?.mText.orEmpty()
        showText(if (title.isEmpty()) text else if (text.isEmpty()) title else "$title: $text")
    }

    fun showGongmu(data: ChatGongmu?) {
        val title = data?.title.orEmpty()
        val text = data?.text.orEmpty()
        showText(if (title.isEmpty()) text else "$title: $text")
    }

    fun showText(text: String?) {
        textView.text = text.orEmpty()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = event.rawY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = event.rawY - lastY
                lastY = event.rawY
                if (!dragging) {
                    dragging = true
                    dragListener?.onDragStart()
                }
                // the card stays within its parent and no more than dragLimit above its top margin
                val parentHeight = (parent as? ViewGroup)?.height ?: 0
                val maxY = (parentHeight - height - topMargin).coerceAtLeast(0).toFloat()
                translationY = (translationY + dy).coerceIn(-dragLimit.toFloat().coerceAtMost(topMargin.toFloat()), maxY)
                dragListener?.onDragging()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                dragListener?.onDragEnd()
            }
        }
        return true
    }
}
