package com.bralefen.main.message.chatlist

/** Text helpers of the message lists. */
object TrendMessageListAdapter {
    private val EMOJI_TAG = Regex("\\[[^\\]]+\\]")

    /** Whether a snippet can be shown as it is: it holds no emoji tag ("[name]"). */
    @JvmStatic
    fun shouldShowRawText(text: String?): Boolean = text.isNullOrEmpty() || !EMOJI_TAG.containsMatchIn(text)
}
