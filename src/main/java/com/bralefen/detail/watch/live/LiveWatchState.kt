/*
 * Lists the stages of watching a live stream and adds two checks on BusinessState: PRE or NORMAL,
 * and NORMAL alone; NOT_READY fails both.
 */
package com.bralefen.detail.watch.live

enum class LiveWatchState{
  LOADING,// 正在拉取liveWatch信息
  WATCHING,// 直播加载完成，正在观看
  BUFFERING,// 正在加载直播流
  FINISH;// 直播结束
}

fun BusinessState.isPreOrNormal() = when (this) {
    BusinessState.NOT_READY -> false
    BusinessState.PRE -> true
    BusinessState.NORMAL -> true
}

fun BusinessState.isNormal() = when (this) {
    BusinessState.NOT_READY -> false
    BusinessState.PRE -> false
    BusinessState.NORMAL -> true
}
