/*
 * Shows a chat card's labels as rounded text chips in a FlowLayout capped at two lines. setLabels
 * clears the layout and adds one chip per non-empty string. Each chip is built in code by
 * createLabel with fixed sizes and styling. The view has no one-argument constructor, so it is
 * meant to be created with attributes, such as from XML.
 */
package com.bralefen.newimchat.main.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.utils.DisplayUtils
import com.bralefen.view.FlowLayout

class MsgChatCardLabelView : RelativeLayout {
    private var flowLayout: FlowLayout? = null

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.msg_chat_card_label_view, this, true)
        flowLayout = findViewById(R.id.flow_labels)
        flowLayout?.setMaxLines(2)
    }

    private fun createLabel(name: String): TextView {
        // Chips are 24dp tall and as wide as their text, with 8dp margins on each side, so
        // adjacent chips sit 16dp apart.
        val layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dip2px(24f)).apply {
                rightMargin = DisplayUtils.dip2px(8f)
                leftMargin = DisplayUtils.dip2px(8f)
            }
        return TextView(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundResource(R.drawable.bg_chat_card_label)
            // A label too long for the row is cut to one line with an ellipsis at the end instead
            // of wrapping the chip.
            isSingleLine = true
            ellipsize = TextUtils.TruncateAt.END
            setPadding(DisplayUtils.dip2px(12f), 0, DisplayUtils.dip2px(12f), 0)
            setTextColor(resources.getColor(com.bralefen.resources.R.color.chat_card_label_text))
            text = name
            setLayoutParams(layoutParams)
        }
    }


    fun setLabels(labels: List<String>) {
        flowLayout?.apply {
            // Clearing first makes each call replace the previous labels instead of adding to
            // them.
            removeAllViews()
            labels.forEach { it ->
                if (!TextUtils.isEmpty(it)) {
                    addView(createLabel(it).apply {
                        // Each chip's tag holds its label text, so a chip can be matched back to
                        // its string.
                        tag = it
                    })
                }
            }
        }
    }

}
