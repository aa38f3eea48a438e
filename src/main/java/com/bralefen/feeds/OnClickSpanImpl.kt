package com.bralefen.feeds

import android.view.View

/**
 * The span clicks of [FeedsInterfaceImpl]: a "@name" mention or "#tag#" topic of a dynamic's text.
 * The tree has no screen that takes a mention's name or a topic's name, so a click opens nothing.
 */
object OnClickSpanImpl : AtPersonClickable.OnClickSpan {
    override fun onClickSpan(widget: View, text: String) {
    }
}
