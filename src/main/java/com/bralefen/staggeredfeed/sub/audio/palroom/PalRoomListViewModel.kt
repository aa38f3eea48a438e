/*
 * Loads a paginated feed list from the pal room feed endpoint and publishes it to the list UI
 * through the base view model's page and failure data. Both refresh and loadMore go through
 * requestFeeds, which sends a GET request built by paramsFor, parses the reply into FocusData and
 * passes it to a per-call listener. A refresh replaces the items. A load-more appends only
 * LiveFeeds whose relateid is not already listed. The offset in listParams and the rank counter
 * injectIndex carry over from one page to the next, so each load-more continues the previous
 * response.
 */
package com.bralefen.staggeredfeed.sub.audio.palroom

import android.app.Application
import com.bralefen.bean.DividerFeed
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.injectLiveFeed
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.rlw.PageFailure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.RlwViewModel
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.lidroid.xutils.BaseBean
import org.json.JSONObject

class PalRoomListViewModel(application: Application) : RlwViewModel<BaseFeed>(application) {

    /**
     * Holds the paging offset, which each parsed response overwrites, so the next loadMore asks
     * for the page after the last one received.
     */
    var listParams: FeedModuleSubListParams = FeedModuleSubListParams("tag_pr_social")

    var tagId: String? = null
    var referer: String? = null
    /**
     * Next rank returned by injectLiveFeed. A refresh restarts it from 0, and each appended page
     * continues numbering from it.
     */
    var injectIndex = 0
    /**
     * lastOffset and hasMore change only after a response parses successfully; failures leave them
     * as they were.
     */
    var lastOffset: String? = null
        private set
    var hasMore = true
        private set
    var extraKey: String? = null
    var extraValue: String? = null

    override fun refresh() {
        requestFeeds(true, object : IFeedModuleSubList {
            override fun onFocusUpdated(focusData: FocusData) {
                listParams = listParams.copy(offset = focusData.offset)
                filterFeeds(focusData)?.let {
                    lastOffset = focusData.offset
                    hasMore = focusData.more
                    setItems(it)
                    // Ranks the whole refreshed list from 0 and keeps the returned rank for the
                    // next loadMore.
                    injectIndex = getItems().injectLiveFeed(tagId, referer, baseRankNum = 0)
                    getPageList().setValue(PageList(getItems(), focusData.more, PageListType.REFRESH))
                }
            }
        })
    }

    override fun loadMore() {
        requestFeeds(false, object : IFeedModuleSubList {
            override fun onFocusUpdated(focusData: FocusData) {
                listParams = listParams.copy(offset = focusData.offset)
                // Used for de-duplication: if the list holds LiveFeeds a and b and the page
                // returns b and c, only c is appended.
                val oldIds = getItems().filterIsInstance<LiveFeed>().map { it.relateid }.toSet()
                val list = filterFeeds(focusData)
                // Only LiveFeed entries survive, so dividers and other feed types in an appended
                // page are dropped.
                list?.filterIsInstance<LiveFeed>()?.filter {
                    !oldIds.contains(it.relateid)
                }?.let {
                    lastOffset = focusData.offset
                    hasMore = focusData.more
                    injectIndex = it.injectLiveFeed(tagId, referer, baseRankNum = injectIndex)
                    setItems(getItems().toMutableList().apply { addAll(it) })
                    // Observers get only the new slice tagged APPEND, while setItems above keeps
                    // the full combined list.
                    getPageList().setValue(PageList(it, focusData.more, PageListType.APPEND))
                }
            }
        })
    }

    fun requestFeeds(isRefresh: Boolean, listener: IFeedModuleSubList?) {
        val modelRequestListener = object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(bean: BaseBean?) {}

            override fun onResponse(response: BaseBean?) {
                try {
                    // A null or empty body returns silently, so neither a page nor a failure is
                    // posted for this request.
                    if (response?.data.isNullOrEmpty()) {
                        return
                    }
                    val json = JSONObject(response!!.data)
                    val focusData: FocusData = parseFocusData(json)
                    listParams = listParams.copy(offset = focusData.offset)
                    listener?.onFocusUpdated(focusData)
                } catch (e: Exception) {
                    e.printStackTrace()
                    getPageFailure().setValue(PageFailure(if (isRefresh) PageListType.REFRESH else PageListType.APPEND, Failure.MsgFailure(e.message.orEmpty())))
                }
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                msg: String?,
                response: BaseBean?
            ) {
                // Network failures are tagged with the page type of the request so the UI can tell
                // a failed refresh from a failed append.
                if (isRefresh) {
                    getPageFailure().setValue(PageFailure(PageListType.REFRESH, Failure.MsgFailure(msg.orEmpty())))
                } else {
                    getPageFailure().setValue(PageFailure(PageListType.APPEND, Failure.MsgFailure(msg.orEmpty())))
                }
            }
        }
        val request =
            ModelRequest<BaseBean>(
                0,
                HttpConstant.FEED.PAL_ROOM_FEED,
                modelRequestListener
            )
        request.setGetParameter(paramsFor(isRefresh).getMap())
        HttpClient.executeAsync(request)
    }

    fun paramsFor(isRefresh: Boolean): FeedModuleSubListParams {
        return if (isRefresh) {
            // A refresh requests offset "0" without changing listParams; the stored offset changes
            // only when a response arrives.
            listParams.copy(offset = "0")
        } else {
            listParams
        }
    }

    /** Drops empty divider feeds. */
    private fun filterFeeds(focusData: FocusData): List<BaseFeed>? {
        // Non-divider feeds are always kept, because the safe cast gives null and null == true is
        // false.
        return focusData.feeds.filterNot { (it as? DividerFeed)?.isEmpty == true }
    }
}
