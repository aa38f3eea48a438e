package com.bralefen.detail.refactor.livefeature

import com.bralefen.proom.ProomStateGetter

object LiveBaseHook {

    @JvmStatic
    fun isProomRunning(): Boolean = ProomStateGetter.getInstance().isInProom()
}
