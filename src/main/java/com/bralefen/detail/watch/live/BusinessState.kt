package com.bralefen.detail.watch.live

/**
 * Stages run from not ready, through preparing, to normal.
 */
enum class BusinessState {
    //准备还未开始
    NOT_READY,

    //准备开始
    PRE,

    //正常直播流程
    NORMAL,

}
