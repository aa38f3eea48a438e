package com.bralefen.main.message.chatlist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * The quick chat block at the top of the room chat list header; it is gone until something fills
 * it.
 */
class QuickChatHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun isVisible(): Boolean = visibility == View.VISIBLE
}
