/*
 * Binds a title row for voice live content. Its "more" view always opens AllVoiceLiveActivity, and
 * bindTitle sets the title text and shows or hides that view.
 */
package com.bralefen.nearby.live

import android.view.View
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.nearby.live.views.VoiceLiveTitleView
import com.bralefen.nearby.live.voicelive.AllVoiceLiveActivity

class VoiceLiveTitleViewHolder @JvmOverloads constructor(private val titleView: VoiceLiveTitleView, tag: String? = null)
    : FeedViewHolder(titleView, tag) {

    init {
        titleView.moreView.setOnClickListener {
            AllVoiceLiveActivity.launch(it.context)
        }
    }

    fun bindTitle(voiceLiveTitle: VoiceLiveTitle) {
        with(voiceLiveTitle) {
            titleView.titleText.text = title
            // INVISIBLE rather than GONE keeps the row's space even when there is no more to show.
            titleView.moreView.visibility = if (more) View.VISIBLE else View.INVISIBLE
        }
    }
}
