package com.bralefen.composeui.main.drawer

/**
 * <pre>
 * @describe: 抽屉最近访问
 * </pre>
 */
data class DrawerRecentBean(
    val avtar: String,
    val name: String,
    val uid: String,
    val liveId: String?,
)
