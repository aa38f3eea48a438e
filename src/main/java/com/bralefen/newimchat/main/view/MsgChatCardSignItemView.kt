/*
 * Inflates a single-row item for a chat card and writes the given signature string into its
 * tv_item_value text view.
 */
package com.bralefen.newimchat.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.R

class MsgChatCardSignItemView : RelativeLayout {
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.msg_chat_card_sign_item, this, true)
        signText = findViewById(R.id.tv_item_value)
    }

    /**
     * The null initializer runs before the secondary constructor body, so the view found there is
     * not overwritten.
     */
    private var signText: TextView? = null
    fun setSign(value: String) {
        signText?.text = value
    }
}
