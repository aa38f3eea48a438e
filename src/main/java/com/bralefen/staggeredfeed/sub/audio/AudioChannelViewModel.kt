package com.bralefen.staggeredfeed.sub.audio

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.rlw.PageFailure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.RlwViewModel
import com.bralefen.main.requests.RequestUtils
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

/**
 * The audio channel's list: pages of the feeds of [rankName] (FEED/FEEDS_BY_NAME), a refresh
 * replacing the list, a next page added to its end. A party card's other tabs ask for the rooms of
 * their rank with [loadPartyFeeds]; those rooms go to [partyFeeds], a failure to [partyFailure].
 */
class AudioChannelViewModel(application: Application) : RlwViewModel<BaseFeed>(application) {

    var rankName: String = ""

    val partyFeeds = MutableLiveData<ArrayList<LiveFeed>>()

    val partyFailure = MutableLiveData<Failure>()

    private var offset: String? = null
    private var hasMore = true
    private var loading = false
    private var generation = 0

    override fun refresh() {
        val gen = ++generation
        loading = true
        load(rankName, null, null, PAGE_SIZE) { if (gen == generation) onPage(it, PageListType.REFRESH) }
    }

    override fun loadMore() {
        if (!hasMore || loading) return
        loading = true
        val gen = generation
        load(rankName, offset, null, PAGE_SIZE) { if (gen == generation) onPage(it, PageListType.APPEND) }
    }

    /** The rooms of a party card's tab [rank], as many as the card showed first ([count], at least one page). */
    fun loadPartyFeeds(rank: String, source: String?, count: Int) {
        load(rank, null, source, maxOf(count, PAGE_SIZE)) { result ->
            result.fold({ partyFailure.value = it }, { page ->
                partyFeeds.value = ArrayList(page.feeds?.filterIsInstance<LiveFeed>() ?: emptyList())
            })
        }
    }

    private fun onPage(result: Either<Failure, FocusData>, type: PageListType) {
        loading = false
        result.fold({ getPageFailure().value = PageFailure(type, it) }, { page ->
            offset = page.offset
            hasMore = page.more
            val feeds: List<BaseFeed> = page.feeds ?: emptyList()
            setItems(if (type == PageListType.APPEND) getItems() + feeds else feeds)
            getPageList().value = PageList(feeds, page.more, type)
        })
    }

    private fun load(rank: String, offset: String?, source: String?, num: Int, onResult: (Either<Failure, FocusData>) -> Unit) {
        val request = RequestUtils.getCategoryRequest(FocusData.FocusDataParser(), rank, offset, num, source)
        request.setModelListener(object : ModelRequestListener<FocusData> {
            override fun onAsyncResponse(bean: FocusData?) {
            }

            override fun onResponse(bean: FocusData?) {
                onResult(if (bean == null) Either.Left(Failure.ServerError()) else Either.Right(bean))
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: FocusData?) {
                onResult(Either.Left(Failure.MsgFailure(msg.orEmpty())))
            }
        })
        HttpClient.executeAsync(request)
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
