// Written for the build: the manager behind DisplayStatisticRouter. Spans (start, end, tag, dot) are
// collected while the tag is enabled and handed to the analytics layer by report().
package com.bralefen.main.statistic2

import com.bralefen.finder.Finder
import org.json.JSONArray
import org.json.JSONObject

class DisplayStatisticManagerImpl(override val tag: String) : DisplayStatisticManager {

    /** One display span of one item. */
    data class ReportItem(val startTime: Long, val endTime: Long, val tag: String?, val dot: String?)

    @Volatile
    var enabled: Boolean = false
        private set

    private val shownSince = HashMap<String, Long>()
    private val items = ArrayList<ReportItem>()

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun onItemAttached(dot: String?) {
        if (dot.isNullOrEmpty()) return
        synchronized(this) { shownSince[dot] = System.currentTimeMillis() }
    }

    override fun onItemDetached(dot: String?) {
        if (dot.isNullOrEmpty()) return
        val start = synchronized(this) { shownSince.remove(dot) } ?: return
        addItem(ReportItem(start, System.currentTimeMillis(), tag, dot))
    }

    /** Keeps a finished span; nothing is kept while the tag is disabled. */
    fun addItem(item: ReportItem) {
        if (!enabled || item.dot.isNullOrEmpty()) return
        synchronized(this) { items.add(item) }
    }

    /** Spans kept since the last report. */
    @Synchronized
    fun pendingItems(): List<ReportItem> = ArrayList(items)

    /** Forgets every open and kept span. */
    @Synchronized
    fun reset() {
        shownSince.clear()
        items.clear()
    }

    /** Sends the kept spans as one event and forgets them. */
    fun report() {
        val sent = synchronized(this) { ArrayList(items).also { items.clear() } }
        if (sent.isEmpty()) return
        val list = JSONArray()
        for (item in sent) {
            list.put(JSONObject().put("tjdot", item.dot).put("start", item.startTime).put("end", item.endTime)
                .put("duration", item.endTime - item.startTime))
        }
        Finder.trackEventV3(EVENT, JSONObject().put("tag", tag).put("items", list))
    }

    companion object {
        const val EVENT = "display_statistic"
    }
}
