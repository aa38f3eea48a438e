package com.bralefen.composeui.main.drawer

/**
 * 侧滑栏二级版块
 */
data class DrawerSection<T>(
    val title: String,
    val items: List<T>,
)
