package com.bralefen.feeds

import android.view.View
import com.bralefen.main.exploretag.topic.HjSelectedTopicActivity

/**
 * The span clicks of [FeedsInterfaceImpl]: a "#tag#" topic opens the topic's page with the tag's
 * name. An "@name" mention carries only the name, no user, so it opens nothing.
 */
object OnClickSpanImpl : AtPersonClickable.OnClickSpan {
    override fun onClickSpan(widget: View, text: String) {
        if (text.length > 2 && text.startsWith("#") && text.endsWith("#")) {
            HjSelectedTopicActivity.start(widget.context, text.substring(1, text.length - 1))
        }
    }
}
