package com.bralefen.fansgroup.tasks

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

/** The holder of a row of the fans-group task list; each kind of row has its own subclass. */
abstract class TaskListItemViewHolder(view: View) : FeedViewHolder(view)
