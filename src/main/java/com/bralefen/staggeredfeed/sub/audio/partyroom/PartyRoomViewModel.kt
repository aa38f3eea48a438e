/*
 * Loads the party-room feed for one anchor through PartyRoomService and keeps the adapter list in
 * the base RlwViewModel. A refresh requests without an offset, replaces the whole list and
 * restarts live-feed injection numbering from zero. A load-more sends the offset from the previous
 * response and appends only new LiveFeed items, carrying the numbering on from where the last page
 * stopped. Each outcome is posted to the base class's page-list or page-failure LiveData, tagged
 * REFRESH or APPEND. parseFocusData turns a response JSON object into the FocusData these handlers
 * consume.
 */
package com.bralefen.staggeredfeed.sub.audio.partyroom

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.injectLiveFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.rlw.PageFailure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.RlwViewModel

import org.json.JSONObject

class PartyRoomViewModel(application: Application): RlwViewModel<BaseFeed>(application) {

    companion object {
        private fun handleAppendResult(model: PartyRoomViewModel, either: Either<Failure, FocusData>) {
            either.fold(
                {
                    handleAppendFailure(model, it)
                },
                {
                    handleAppendSuccess(model, it)
                }
            )
        }

        private fun handleAppendFailure(model: PartyRoomViewModel, it: Failure) {
            model.getPageFailure().setValue(PageFailure(type = PageListType.APPEND, failure = it))
        }

        private fun handleAppendSuccess(model: PartyRoomViewModel, it: FocusData) {
            // Offset and hasMore are updated before the feeds are checked, so a response without a
            // feeds array still advances the cursor.
            model.offset = it.offset
            model.hasMore = it.more
            val originFeeds = model.getItems()
            // live feeds already in the list are skipped
            val relateIds = originFeeds.filterIsInstance<LiveFeed>().map { it.relateid }.toSet()
            // Unlike refresh, an append keeps only LiveFeed entries; any other BaseFeed type in
            // the page is dropped.
            val insertFeeds = model.extractFeeds(it)
                ?.filterIsInstance<LiveFeed>()
                ?.filterNot { feed -> feed.relateid in relateIds }
            // When the response has no feeds array, nothing is posted for this append, so
            // observers get neither data nor a failure.
            if (insertFeeds != null) {
                // The previous injectIndex is passed as the base rank and the returned value
                // becomes the next base. For example, a refresh that leaves injectIndex at 10
                // makes this page start numbering at 10.
                model.injectIndex = insertFeeds.injectLiveFeed(model.tagName, model.subTagName, baseRankNum = model.injectIndex)
                val newFeeds = originFeeds.toMutableList().apply { addAll(insertFeeds) }
                model.setItems(newFeeds)
                // Only the newly added feeds are posted, not the full list, so observers must
                // append them themselves.
                model.getPageList().setValue(PageList(data = insertFeeds, hasMore = it.more, type = PageListType.APPEND))
            }
        }

        private fun handleRefreshResult(model: PartyRoomViewModel, either: Either<Failure, FocusData>) {
            either.fold(
                {
                    handleRefreshFailure(model, it)
                },
                {
                    handleRefreshSuccess(model, it)
                }
            )
        }

        private fun handleRefreshFailure(model: PartyRoomViewModel, it: Failure) {
            model.getPageFailure().setValue(PageFailure(type = PageListType.REFRESH, failure = it))
        }

        private fun handleRefreshSuccess(model: PartyRoomViewModel, it: FocusData) {
            model.offset = it.offset
            model.hasMore = it.more
            model.extractFeeds(it)?.let { newFeeds ->
                model.setItems(newFeeds)
                model.injectIndex = 0
                // Numbering starts over at 0 because the list was replaced, and the returned value
                // is kept as the base for the next append.
                model.injectIndex = newFeeds.injectLiveFeed(model.tagName, model.subTagName, baseRankNum = 0)
            }
            // The full list is posted even when the response had no feeds, so observers then see
            // the previous items again.
            model.getPageList().setValue(PageList(data = model.getItems(), hasMore = it.more, type = PageListType.REFRESH))
        }
    }

    private val feedsLiveData = MutableLiveData<ArrayList<LiveFeed>>()
    private val failureLiveData = MutableLiveData<Failure>()

    private var anchorId: String? = null
    private var anchorName: String? = null

    private var tagName: String? = null
    private var subTagName: String? = null
    private var injectIndex = 0

    /**
     * Cursor returned by the last response; only load-more requests send it.
     */
    private var offset: String? = null
    /**
     * Starts true so that a load-more is allowed before any response has arrived.
     */
    private var hasMore = true

    fun setAnchorId(tid: String?) {
        this.anchorId = tid
    }

    fun setAnchorName(anchorName: String?) {
        this.anchorName = anchorName
    }

    override fun loadMore() {
        PartyRoomService.loadPartyRooms(createParams(false)) {
            handleAppendResult(this, it)
        }
    }

    override fun refresh() {
        PartyRoomService.loadPartyRooms(createParams(true)) {
            handleRefreshResult(this, it)
        }
    }

    fun getHasMore(): Boolean {
        return hasMore
    }

    fun getOffset(): String? {
        return offset
    }

    private fun extractFeeds(data: FocusData): List<BaseFeed>? {
        return data.feeds
    }

    fun createParams(isRefresh: Boolean): PartyRoomParams {
        return if(isRefresh) {
            PartyRoomParams(anchorId)
        }else {
            PartyRoomParams(anchorId, offset)
        }
    }

    fun getAnchorId(): String? {
        return anchorId
    }
    fun getAnchorName(): String? {
        return anchorName
    }

    fun setTagName(tagName: String?) {
        this.tagName = tagName
    }

    fun setSubTagName(subTagName: String?) {
        this.subTagName = subTagName
    }

}

/**
 * A null receiver yields more=false, offset "" and feeds null. A missing "feeds" array gives null,
 * which refresh leaves unapplied, while an empty array gives an empty list, which refresh applies
 * and so clears the items. Entries that BaseFeed.fromJSON turns into null are skipped.
 */
fun JSONObject?.parseFocusData(): FocusData {

    val focusData = FocusData()

    focusData.more = this?.optBoolean("more") ?: false
    focusData.offset = this?.optString("offset") ?: ""

    val jsonArray = this?.optJSONArray("feeds")
    focusData.feeds =  if(jsonArray != null) {
        val arrayList = ArrayList<BaseFeed>()
        val length = jsonArray.length()
        for (i in 0 until length) {
            val jsonObject = jsonArray.optJSONObject(i)
            val feed = BaseFeed.fromJSON(jsonObject)
            if (feed != null) {
                arrayList.add(feed)
            }
        }
        arrayList
    }else{
        null
    }

    return focusData
}
