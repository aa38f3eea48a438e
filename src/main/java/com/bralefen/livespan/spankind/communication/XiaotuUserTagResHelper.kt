package com.bralefen.livespan.spankind.communication

/**
 * The partner-app user tag's picture is the app's own drawable (xiaotu_user_tag), so it is ready
 * as soon as the app runs; nothing is fetched first.
 */
class XiaotuUserTagResHelper : XiaotuUserTagResInterface {
    override fun isResourceReady(): Boolean = true

    fun isResReady(): Boolean = isResourceReady()
}
