package com.bralefen.feeds

import android.view.View
import com.bralefen.main.exploretag.topic.HjSelectedTopicActivity
import com.bralefen.profile.ta.PersonalActivity

/**
 * The span clicks of [FeedsInterfaceImpl]: a "#tag#" topic opens the topic's page with the tag's
 * name; an "@name" mention opens the user's page when the mention carries the user's id (digits),
 * as a dynamic's text carries no other link from a name to a user.
 */
object OnClickSpanImpl : AtPersonClickable.OnClickSpan {
    override fun onClickSpan(widget: View, text: String) {
        if (text.length > 2 && text.startsWith("#") && text.endsWith("#")) {
            HjSelectedTopicActivity.start(widget.context, text.substring(1, text.length - 1))
        } else if (text.startsWith("@") && text.length > 1 && text.substring(1).all { it.isDigit() }) {
            PersonalActivity.start(widget.context, text.substring(1), "dynamic", 0)
        }
    }
}
