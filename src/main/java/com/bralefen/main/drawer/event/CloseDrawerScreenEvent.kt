package com.bralefen.main.drawer.event

import androidx.annotation.Keep

/**
 * 通知关闭侧边栏
 */
@Keep
class CloseDrawerScreenEvent
