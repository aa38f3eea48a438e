package com.bralefen.event

import com.lidroid.xutils.BaseBean

/**
 * Posted on the event bus when a page asks the room to leave pk mode.
 */
class ExitPkModeBean : BaseBean()
