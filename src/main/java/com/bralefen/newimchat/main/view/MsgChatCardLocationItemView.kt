/*
 * Inflates a single-row item for a chat card and writes the given location string into its
 * tv_item_value text view.
 */
package com.bralefen.newimchat.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.R

class MsgChatCardLocationItemView : RelativeLayout {
    private var locationText: TextView? = null

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.msg_chat_card_location_item, this, true)
        locationText = findViewById(R.id.tv_item_value)
    }

    fun setLocation(value: String) {
        locationText?.text = value
    }
}
