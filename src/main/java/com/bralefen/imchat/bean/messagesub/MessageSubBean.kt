package com.bralefen.imchat.bean.messagesub

/**
 * The typed body of a special IM message (the fish notices and their kin). A sub bean writes
 * itself to the message content as JSON (getJsonStr) and reads a fresh copy of itself from such a
 * content (process); [type] is the message type it stands for.
 */
abstract class MessageSubBean(val type: Int) {

    abstract fun getJsonStr(): String

    abstract fun process(content: String): MessageSubBean
}
