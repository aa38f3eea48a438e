/*
 * Wraps an ActivityFeedView as a RecyclerView holder and hands each bound ActivityInfo straight to
 * that view.
 */
package com.bralefen.staggeredfeed.sub.audio.activityfeed

import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bean.feed.ActivityInfo

class ActivityFeedViewHolder(private val activityFeedView: ActivityFeedView) : RecyclerView.ViewHolder(activityFeedView)  {
    fun bind(activityInfo: ActivityInfo) {
        activityFeedView.bind(activityInfo)
    }
}
