package com.bralefen.gift.view

import com.bralefen.base.WeakHandler

class ProomQuanMaiGiftShowManager : WeakHandler.IHandler {


    /**
     * Inner class, so each instance holds a reference to its manager.
     */
    inner class AlpahBean(var alpah: Float)
}
