package com.bralefen.mytaskredpoint

/** Event bus message: the red point of this type now counts redPoint items. */
class RedPointEventBus(val type: Int, val redPoint: Int)
