/*
 * Receives gift progress and gift results relayed from the guard effect callback in OgreFragment.
 */
package com.bralefen.detail.watch.live.biz.ogre

import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.comment.PKActionItem

interface GuardAnimCallback {

    fun onProgressUpdate(beidaProgress: PKActionItem.PKProgress)

    /**
     * OgreFragment passes type 0 with success true when a gift starts, and type 1 with the
     * reported outcome when it finishes.
     */
    fun onGiftResult(chatGift: ChatGift, type: Int, success: Boolean)
}
