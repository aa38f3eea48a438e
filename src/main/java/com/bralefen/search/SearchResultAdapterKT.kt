/*
 * Backs a list of user search results for one keyword at a time. resetSearch sets the keyword and
 * clears all data. updateResults accepts only pages whose key matches that keyword, clearing first
 * when a page starts at offset "0", and records the returned offset and more flag. Each user goes
 * into anchors and, wrapped, into the row list the adapter shows, so the two lists stay in step.
 * The user click listener opens the profile of the row's user.
 */
package com.bralefen.search

import com.bralefen.user.ActivitySearch
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.search.bean.SearchResultBean
import com.bralefen.statistics.EventAgentWrapper

class SearchResultAdapterKT : BaseAdapter() {
    /**
     * Current search keyword; updateResults ignores pages for any other key.
     */
    private var keyword: String? = null
    /**
     * Offset returned by the last accepted page.
     */
    private var offset: String? = null
    /**
     * Set true by resetSearch, then taken from each accepted page's more flag.
     */
    private var hasMore = false
    /**
     * Set by markSearchEnded; resetSearch and each accepted page clear it.
     */
    private var searchEnded = false
    /**
     * Raw user beans in the same order as results; updateFollowState edits these in place.
     */
    val anchors = mutableListOf<AuchorBean>()
    private val results = mutableListOf<SearchResultBean>()
    private var ready: Boolean = true

    private val userClickListener = View.OnClickListener { v ->
        val holder = v.tag as ViewHolder
        holder.result?.q?.let { q ->
            PersonalActivity.start(v.context, q.uid, "", 0)
        }
    }

    private val morePublicRoomClickListener = View.OnClickListener {
        EventAgentWrapper.onEvent(it.context, "publicroom_search_click_more")

        // Reloads only when the view's context is the search activity; other hosts just log the
        // event.
        if (it.context is ActivitySearch) {
            (it.context as ActivitySearch).reloadList()
        }
    }

    override fun getItem(position: Int) = getResult(position)

    fun resetSearch(keyword: String?) {
        this.keyword = keyword
        // hasMore starts true for a new keyword until a page reports otherwise.
        this.hasMore = true
        this.searchEnded = false
        anchors.clear()
        results.clear()
        notifyDataSetChanged()
    }

    fun markSearchEnded(key: String) {
        // An empty key ends whatever search is current; otherwise only the matching keyword's
        // search ends, so callbacks for an older keyword change nothing.
        if (TextUtils.isEmpty(key) || key == keyword)
            searchEnded = true
    }

    fun updateResults(info: SearchInfoAll, key: String?, startOffset: String) {
        // With no keyword yet, the incoming key is adopted so its page is accepted below.
        if (TextUtils.isEmpty(keyword)) {
            resetSearch(key)
        }
        // Pages for a different keyword still refresh the view but change no data.
        if (key != null && key == keyword) {

            // A page starting at "0" is a first page, so earlier rows are replaced rather than
            // appended to.
            if (getFirstOffset() == startOffset) {
                results.clear()
                anchors.clear()
            }
            // A null user list adds nothing, but offset and more are still updated.
            info.user.users?.forEach { user ->
                anchors.add(user)
                results.add(SearchResultBean().also { it.q = user })
            }

            this.offset = info.offset
            this.hasMore = info.more
            this.searchEnded = false
            notifyDataSetChanged()
        } else {
            notifyDataSetChanged()
        }
    }

    private fun addResult(o: String?) {
        // Builds a row of view type 1 that carries o instead of a user.
        SearchResultBean().let {
            it.p = 1
            it.o = o
            results.add(it)
        }
    }

    fun updateFollowState(uid: String, followed: Boolean) {
        for (it in anchors) {
            // Only beans whose state changes are touched, so a repeated event does not count
            // twice; e.g. false to true raises followers from 10 to 11.
            if (it != null && TextUtils.equals(it.uid, uid) && it.followed != followed) {
                it.followed = followed
                if (followed) {
                    it.followers++
                } else {
                    it.followers--
                }
                // Runs once for each changed bean, inside the loop.
                notifyDataSetChanged()
            }
        }
    }

    override fun getCount() = results.size

    fun getResult(position: Int): SearchResultBean? {
        results?.let {
            // Out-of-range positions give null rather than throwing.
            if (position >= 0 && position < it.size) {
                return it[position]
            }
        }
        return null
    }

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView0: View?, parent: ViewGroup): View {
        val convertView: View
        var holder: ViewHolder
        if (convertView0 == null) {
            convertView = View.inflate(parent.context, R.layout.layout_prop_search_item, null)
            holder = ViewHolder(convertView0)
            convertView.tag = holder
        } else {
            convertView = convertView0
            holder = convertView.tag as ViewHolder
        }

        // Indexes results directly, so position must be below getCount.
        val info = results[position]
        holder.bind(info, position)

        return convertView
    }

    override fun getItemViewType(position: Int): Int {
        // The row type is the result's p field, or 4 when the position has no result.
        return getResult(position)?.p ?: 4
    }

    private inner class ViewHolder(var itemView: View?) {
        var result: SearchResultBean? = null
        var position: Int = 0
        fun bind(info: SearchResultBean, position: Int) {
            this.result = info
            this.position = position
        }
    }

    fun releaseResources() {

    }

    companion object {
        private const val TAG = "SearchResultAdapterKT"
        /**
         * Offset that updateResults treats as the start of a first page.
         */
        private val firstOffset = "0"
        fun getFirstOffset(): String = firstOffset
    }
}
