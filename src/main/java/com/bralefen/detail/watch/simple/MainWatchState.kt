package com.bralefen.detail.watch.simple

data class MainWatchState(

    // main watch 是否展示了
    val hasMainWatch: Boolean = true,
    // 当前划入的page
    val currentPosition: Int = 0,
    // main watch 所在的position
    val watchPosition: Int = -1
) {
    // 当前划入的page是否正是main watch所在的position
    val isPositionMatched: Boolean =
        hasMainWatch && currentPosition >= 0 && watchPosition >= 0 && currentPosition == watchPosition


}
