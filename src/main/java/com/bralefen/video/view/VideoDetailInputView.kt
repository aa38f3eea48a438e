package com.bralefen.video.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The comment entry bar of a detail page; its host hears the taps through [InputCallback]. */
class VideoDetailInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface InputCallback {
        fun onInputClick(reply: Boolean)
        fun onEmojiClick()
        fun onCommentClick()
    }
}
