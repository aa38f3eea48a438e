/*
 * Immutable widget display flags plus a live mode and a creation timestamp that defaults to the
 * current clock.
 */
package com.bralefen.detail.watch.live.core

data class WidgetExtInfo(
    /**
     * 是否是虚拟直播
     */
    val virtualLiveShow: Boolean = false,
    val includeEffect : Boolean = false,
    val visible: Boolean = false,
    val showInLiveStream : Boolean = false,
    val liveMode : Int,
    val time: Long = System.currentTimeMillis()
){
    /**
     * Prints the boolean fields with an is prefix; because time is part of equality, two instances
     * with identical flags usually compare unequal.
     */
    override fun toString(): String {
        return "WidgetExtInfo(isVirtualLiveShow=$virtualLiveShow, includeEffect=$includeEffect, isVisible=$visible, showInLiveStream=$showInLiveStream, liveMode=$liveMode, time=$time)"
    }
}
