/*
 * Lets callers show or hide a pk video for a given id, and pause it.
 */
package com.bralefen.home.channels.hot.pk

interface PkVideoControler {
    /**
     * 是否可见
     */
    fun setVideoVisible(isShow: Boolean, currentId:String)
    /**
     * 是否暂停
     */
    fun setPaused(isPause: Boolean)
}
