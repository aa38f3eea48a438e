package com.bralefen.detail.watch.live

/**
 * States of a watched live room, from loading its info to stream end.
 */
enum class LiveWatchState{
  LOADING,// 正在拉取liveWatch信息
  WATCHING,// 直播加载完成，正在观看
  BUFFERING,// 正在加载直播流
  FINISH;// 直播结束
}
