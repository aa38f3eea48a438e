package com.bralefen.event

import com.lidroid.xutils.BaseBean

/**
 * Posted on the event bus when the live room's danmu area changes its fade length (in dp); source
 * names who asked for it (2: the world chat).
 */
data class ChangeDanmuFadeLength(val fadeLength: Int, val source: Int) : BaseBean()
