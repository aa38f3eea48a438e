/*
 * Loads the data for a dynamic detail screen shown in a list wrapper. A refresh sends the feed
 * request and the first comment page together through ConcurrentDataLoader, then merges both
 * results into one DynamicDetailBean. Load-more fetches only further comment pages. The offset and
 * direct fields are shared paging state: refresh resets them, each successful comment response
 * stores the server's next offset, and the next comment request reads them when it is built.
 */
package com.bralefen.dynamic

import com.bralefen.bean.comment.FeedCommentItemList
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.network.ConcurrentDataLoader
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener

/**
 * 动态详情页面数据提供者
 */
class DynamicDataLoader(
    private val relateId: String,
    private val loadListener: DynamicLoadListener
) : RecyclerListViewWrapper.RefreshListener<DynamicDetailBean, FeedCommentItemList> {
    /**
     * Paging cursor sent as the offset parameter; it is "0" after refresh, then replaced by the
     * offset of each comment response.
     */
    private var offset = "0"
    /**
     * Sent as the direct parameter: "1" on refresh, "0" on load-more.
     */
    private var direct = "1"

    override fun onRefresh(callback: RecyclerListViewWrapper.RefreshCallback<DynamicDetailBean, FeedCommentItemList>?, isAuto: Boolean) {
        offset = "0"
        direct = "1"
        // Both arrays must keep the same order, feed at index 0 and comments at index 1, because
        // handleResult reads results by those indices. The fields are reset first so this comment
        // request carries offset "0" and direct "1".
        var requests = arrayOf(buildFeedRequest(), buildCommentRequest())
        var cs: Array<Class<*>> = arrayOf(BaseFocusFeed::class.java, FeedCommentItemList::class.java)
        var dataLoader = ConcurrentDataLoader()
        dataLoader.setFailedCallback { flag, errno, msg -> handleError(this, flag, errno, msg) }
        dataLoader.loadAdapterModels(requests, cs) {
            handleResult(callback, this, it)
        }
    }

    override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<DynamicDetailBean, FeedCommentItemList>?) {
        // Set before building because buildCommentRequest reads the fields at build time; offset
        // keeps the value stored by the last response.
        direct = "0"
        val request = buildCommentRequest()
        request.setListener(object : ModelRequestListener<FeedCommentItemList> {
            override fun onAsyncResponse(bean: FeedCommentItemList?) {}
            override fun onFailure(e: HttpError, errno: Int, msg: String?, response: FeedCommentItemList?) {
                callback?.onLoadMoreResult(response, false, false)
            }

            override fun onResponse(data: FeedCommentItemList?) {
                if (data == null) {
                    callback?.onLoadMoreResult(data, false, false)
                    return
                }
                // Stored so the next load-more continues from where this page ended.
                offset = data.offset
                callback?.onLoadMoreResult(data, true, data.more)
            }
        })
        HttpClient.executeAsync(request)
    }

    private fun buildFeedRequest(): ModelAdapterRequest<BaseFocusFeed> {
        val request = ModelAdapterRequest<BaseFocusFeed>(0, HttpConstant.FEED.DETAIL)
        request.setParser(BaseFocusFeed.FocusFeedParser())
        request.addGetParameter("relateid", relateId)
        request.addGetParameter("flush", "1")
        return request
    }

    private fun buildCommentRequest(): ModelAdapterRequest<FeedCommentItemList> {
        val request = ModelAdapterRequest<FeedCommentItemList>(0, HttpConstant.REPLY.COMMENTS)
        request.setParser(FeedCommentItemList.FeedCommentParser())
        request.addGetParameter("relate_id", relateId)
        request.addGetParameter("offset", offset)
        request.addGetParameter("direct", direct)
        return request
    }

    companion object {
        private fun handleError(provider: DynamicDataLoader, flag: Int, errno: Int, msg: String?) {
            // Only a failure with flag 0 and errno 1506 is reported, as an unavailable feed; every
            // other failure is ignored here.
            if (flag == 0) {
                when (errno) {
                    1506 -> provider.loadListener.onFeedUnavailable()
                }
            }
        }

        private fun handleResult(callback: RecyclerListViewWrapper.RefreshCallback<DynamicDetailBean, FeedCommentItemList>?, provider: DynamicDataLoader, data: Array<Any?>?) {
            // If both results are null, the refresh is reported as failed and no bean is built.
            if (data == null || ConcurrentDataLoader.isAllNull(data)) {
                callback?.onRefreshResult(null, false, false)
                provider.loadListener.onLoadFailed()
                return
            }
            var feed: BaseFocusFeed? = null
            if (data.isNotEmpty()) {
                val obj = data[0]
                if (obj is BaseFocusFeed) {
                    feed = obj
                } else if (obj == null) {
                    provider.loadListener.onFeedEmpty()
                }
            }
            var commentItemList: FeedCommentItemList? = null

            if (data.size > 1) {
                val obj = data[1]
                if (obj is FeedCommentItemList) {
                    commentItemList = obj
                    provider.offset = obj.offset
                }
            }
            // Missing comments default to no more pages and a total of 0, so a feed-only result
            // yields DynamicDetailBean(feed, null, 0) with more false.
            val more = commentItemList?.more ?: false
            val total = commentItemList?.total ?: 0
            callback?.onRefreshResult(DynamicDetailBean(feed, commentItemList?.comments_first, total), true, more)
            if (feed != null) {
                provider.loadListener.onFeedLoaded()
            }
        }
    }

}
