package com.bralefen.video.callback

/** The comment input of a detail page: shown, hinted, cleared, and in reply mode or not. */
interface VideoDetailInputController {
    fun isShowing(): Boolean
    fun isReplyMode(): Boolean
    fun setHint(hint: String?)
    fun clearInput()
    fun clearReply()
    fun showKeyboard()
    fun showEmojiInput()
}
