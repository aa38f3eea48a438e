/*
 * Applies a feed to the detail fragment's views and view model, and ignores a null feed. A video
 * feed can add a clickable recording line and always updates the collection bar. Every non-null
 * feed then publishes its creation time to the view model, fills the description with mention
 * formatting and passes its author to the live-power view.
 */
package com.bralefen.detail.watch.dynamic

import android.text.TextUtils
import android.view.View
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.VideoFeed
import com.bralefen.profile.ta.PersonalActivity
import kotlinx.coroutines.flow.update

class FeedUpdateCollector(private val fragment: NewDynamicDetailFragment) {
    suspend fun updateFeed(feed: BaseFocusFeed?) {
        if (feed == null) return
        if (feed is VideoFeed) {
            // The recording line needs an origin with an author, watch data present and not a
            // simple preview; if any of these is missing, recordText is left as it was.
            if (feed.origin != null && feed.origin.author != null) {
                fragment.watchData?.let {
                    if (!it.simplePreview) {
                        val nickname = feed.origin.author.verifiedName
                        // An empty verified name hides the recording line, and the author name is
                        // not changed.
                        if (!TextUtils.isEmpty(nickname)) {
                            fragment.recordText?.visibility = View.VISIBLE
                            // The line reads "recorded in @name's live room", with the origin
                            // author's verified name in place of the placeholder.
                            fragment.recordText?.setText(
                                String.format(
                                    "录制于@%s的直播间",
                                    nickname
                                )
                            )
                            // Tapping opens the origin author's personal page with the
                            // dynamic_detail source.
                            fragment.recordText?.setOnClickListener {
                                PersonalActivity.start(
                                    fragment.context,
                                    feed.origin.author.uid,
                                    "dynamic_detail",
                                    0
                                )
                            }
                            // The name comes from watchData rather than the feed, and two spaces
                            // separate it from the recorded suffix.
                            fragment.authorNameText?.text =
                                "${fragment.watchData?.authorNick}  录制"
                        } else {
                            fragment.recordText?.visibility = View.GONE
                        }
                    }
                }
            }
            // This runs for every video feed, even when the origin or its author is missing.
            fragment.updateCollectionBar(feed.collection_name)
        }
        // 发布时间
        fragment.viewModel.creatime.update {
            feed?.creatime
        }

        // An exception while building the description is printed and swallowed, so the previous
        // description stays and the live-power step still runs.
        try {
            fragment.descriptionText?.text =
                fragment.buildMentionText(
                    feed?.title ?: "",
                    feed?.labels ?: emptyList(),
                    feed?.mentions ?: emptyList()
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The second argument is always null here.
        fragment.viewIdLivePower?.setData(feed?.author, null)
    }
}
