package com.bralefen.game.entity

import com.bralefen.bean.feed.BaseFeed

// 1. 定义 UI 状态数据类
data class GameDataUiState(
    val barrages1: List<BarragesItem> = emptyList(),
    val barrages2: List<BarragesItem> = emptyList(),
    val addBarrage: BarragesItem? = null,
    val rooms: List<Rooms> = emptyList(),// 游戏台
    val games: List<Games> = emptyList(), // 游戏列表
    val chatRooms: List<BaseFeed> = emptyList()
)
