/*
 * Callback for received and sent messages; the bean may be null.
 */
package com.bralefen.imchat.api

import com.bralefen.imchat.bean.MessageBean

interface MsgReceiveSendListener {
    fun onMessageReceived(msgBean: MessageBean?)
    fun onMessageSent(msgBean: MessageBean?)
}
