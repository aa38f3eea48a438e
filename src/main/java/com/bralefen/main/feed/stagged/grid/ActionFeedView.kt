// Written for the build: the first commit lacks it. The row of an action feed: its title and one
// button per action icon; the listener hears which icons are shown and which one is tapped.
package com.bralefen.main.feed.stagged.grid

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.bean.ActionFeed
import com.bralefen.bean.ActionIcon

class ActionFeedView(context: Context) : LinearLayout(context) {

    interface Listener {
        fun onVisibleActionIconsShown(visibleActionIconList: MutableList<ActionIcon>?)

        fun onActionIconClicked(actionIcon: ActionIcon?, position: Int, v: View?)
    }

    private var listener: Listener? = null
    private val titleView = TextView(context)
    private val icons = LinearLayout(context)

    init {
        orientation = VERTICAL
        addView(titleView)
        addView(icons)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun bindFeed(feed: ActionFeed) {
        titleView.text = feed.title ?: ""
        icons.removeAllViews()
        val list = ActionIcon.parse(feed.icons)
        list.forEachIndexed { position, icon ->
            icons.addView(TextView(context).apply {
                text = icon.name
                setOnClickListener { listener?.onActionIconClicked(icon, position, it) }
            })
        }
        listener?.onVisibleActionIconsShown(list)
    }
}
