package com.bralefen.livespan.spankind.communication

/** Tells whether the partner-app user tag's picture can be shown. */
interface XiaotuUserTagResInterface {
    fun isResourceReady(): Boolean
}
