package com.bralefen.gift.view

import android.os.Message
import com.bralefen.base.WeakHandler

class ProomQuanMaiGiftShowManager : WeakHandler.IHandler {

    // Nothing here posts messages, so there are none to handle.
    override fun handleMessage(msg: Message) {}


    /**
     * Inner class, so each instance holds a reference to its manager.
     */
    inner class AlpahBean(var alpah: Float)
}
