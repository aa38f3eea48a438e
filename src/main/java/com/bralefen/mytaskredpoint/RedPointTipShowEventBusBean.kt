package com.bralefen.mytaskredpoint

/** Event bus message: the red-point tip of the room's bottom bar is to be shown. */
class RedPointTipShowEventBusBean
