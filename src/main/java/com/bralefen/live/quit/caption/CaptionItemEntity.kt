package com.bralefen.live.quit.caption

/**
 * A user named in the end-of-live caption.
 */
data class CaptionItemEntity(val uid: String, val nickname: String) {

    /**
     * The name shown in the caption: the nickname, or the uid when the nickname is empty.
     */
    fun toStr(): String = nickname.ifEmpty { uid }
}
