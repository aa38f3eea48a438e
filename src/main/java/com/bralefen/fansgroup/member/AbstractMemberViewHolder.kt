package com.bralefen.fansgroup.member

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

/**
 * 成员基类
 */
internal sealed class AbstractMemberViewHolder(itemView: View) : FeedViewHolder(itemView)
