package com.bralefen.event

import com.lidroid.xutils.BaseBean

/**
 * Posted on the event bus when a page asks the room to enter pk mode (HJJavaScriptInterface's
 * enterPkMode, read from the page's params).
 */
class EnterPkModeBean : BaseBean()
