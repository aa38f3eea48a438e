// Written for the build: the tree imports this display-statistics router but the first commit lacks it.
// It keeps one DisplayStatisticManagerImpl per tag (list/page key) and routes the adapters' attach,
// detach, visibility and report calls to it.
package com.bralefen.main.statistic2

import android.view.View

object DisplayStatisticRouter {
    private val managers = HashMap<String, DisplayStatisticManagerImpl>()
    private val shownViews = HashMap<View, Long>()

    @JvmStatic
    fun getInstance(): DisplayStatisticRouter = this

    /** The manager of [tag], created on first use. */
    @JvmStatic
    @Synchronized
    fun getManager(tag: String): DisplayStatisticManagerImpl = managers.getOrPut(tag) { DisplayStatisticManagerImpl(tag) }

    @JvmStatic
    @JvmOverloads
    fun register(tag: String, enabled: Boolean = false) {
        val manager = getManager(tag)
        if (enabled) manager.setEnabled(true)
    }

    /** Drops the manager of [tag] together with its unreported spans. */
    @JvmStatic
    @Synchronized
    fun unregister(tag: String) {
        managers.remove(tag)
    }

    @JvmStatic
    fun setTagEnabled(tag: String, enabled: Boolean) = getManager(tag).setEnabled(enabled)

    @JvmStatic
    fun reset(tag: String) = getManager(tag).reset()

    @JvmStatic
    fun onItemAttached(tag: String, dot: String?) = getManager(tag).onItemAttached(dot)

    @JvmStatic
    fun onItemDetached(tag: String, dot: String?) = getManager(tag).onItemDetached(dot)

    /** A span whose start the caller marked: the item is shown from [item]'s start time on. */
    @JvmStatic
    fun onItemAttached(tag: String, item: DisplayStatisticManagerImpl.ReportItem) {
        val dot = item.dot ?: return
        getManager(tag).onItemAttached(dot)
    }

    /** A finished span measured by the caller. */
    @JvmStatic
    fun onItemDetached(item: DisplayStatisticManagerImpl.ReportItem) {
        getManager(item.tag ?: return).addItem(item)
    }

    /** An item view starts being shown; its tjdot is the view's tag. */
    @JvmStatic
    @Synchronized
    fun onViewAttached(tag: String, view: View?) {
        if (view != null) shownViews[view] = System.currentTimeMillis()
        getManager(tag)
    }

    /** An item view shown from [startTime] to [endTime] went away. */
    @JvmStatic
    fun onViewDetached(startTime: Long, endTime: Long, tag: String, view: View?) {
        synchronized(this) { if (view != null) shownViews.remove(view) }
        val dot = view?.tag as? String ?: return
        getManager(tag).addItem(DisplayStatisticManagerImpl.ReportItem(startTime, endTime, tag, dot))
    }

    /** Sends the spans of [tag]; while scrolling ([idle] false) they are kept for later. */
    @JvmStatic
    @JvmOverloads
    fun report(tag: String, idle: Boolean = true) {
        if (idle) getManager(tag).report()
    }
}
