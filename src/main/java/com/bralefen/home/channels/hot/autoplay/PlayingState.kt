/*
 * Lists the autoplay session states and the checks the controller makes on them. STOP counts as
 * both active and stoppable, so stop() and a new play() are both allowed there.
 */
package com.bralefen.home.channels.hot.autoplay

import com.bralefen.home.channels.hot.autoplay.PlayingState.DESTROY
import com.bralefen.home.channels.hot.autoplay.PlayingState.NOT_INIT
import com.bralefen.home.channels.hot.autoplay.PlayingState.PLAYING
import com.bralefen.home.channels.hot.autoplay.PlayingState.STOP

enum class PlayingState {
    /**初始化，无播放*/
    NOT_INIT,
    /**准备中*/
    PREPARING,
    /**播放中*/
    PLAYING,
    /**停止播放*/
    STOP,
    /**销毁*/
    DESTROY
}

fun PlayingState.isActive() = this !in listOf(NOT_INIT, DESTROY)
fun PlayingState.isStoppable() = this in listOf(NOT_INIT, STOP, DESTROY)
fun PlayingState.isPlaying() = this == PLAYING
