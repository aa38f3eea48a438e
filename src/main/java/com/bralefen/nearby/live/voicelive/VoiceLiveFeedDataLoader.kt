/*
 * Pages through public voice-live rooms for a refreshable list, keeping a next-page cursor and a
 * lookup of loaded feeds by relateid. A refresh fetches the first page, replaces the cursor and
 * rebuilds the lookup. A load more fetches from the saved cursor and adds to the lookup, and
 * getFeed reads it.
 */
package com.bralefen.nearby.live.voicelive

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.nearby.live.GetPublicRoomParams

class VoiceLiveFeedDataLoader : RecyclerListViewWrapper.RefreshListener<VoiceLiveFeedWithTitle, FeedListWrapper<VoiceLiveFeed>> {
    // Offset used to request the next page
    var cursor: String = ""
    // Loaded feeds keyed by their relateid
    private var feedsById =  HashMap<String, BaseFeed>()

    override fun onRefresh(callback: RecyclerListViewWrapper.RefreshCallback<VoiceLiveFeedWithTitle, FeedListWrapper<VoiceLiveFeed>>, refreshByUser: Boolean) {
        val params = GetPublicRoomParams.create()

        GetAllVoiceLiveUseCase.execute(params){
            it.fold({
                // On failure, the cursor and the lookup keep their earlier values.
                callback.onRefreshResult(null, false, false)
            }, {result->
                cursor=result.pageInfo.offset?:""
                // Cleared only on success, so a failed refresh leaves the earlier feeds findable.
                feedsById.clear()
                result.feeds.forEach{
                    // A repeated relateid overwrites the earlier entry.
                    feedsById[it.relateid]=it
                }

                callback.onRefreshResult(result, true, result.pageInfo.hasMore)
            })
        }
    }

    override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<VoiceLiveFeedWithTitle, FeedListWrapper<VoiceLiveFeed>>) {
        // Uses the offset saved by the last successful request.
        val params = GetPublicRoomParams.create(cursor)

        GetAllVoiceLiveUseCase.execute(params){
            it.fold({
                callback.onLoadMoreResult(null, false, false)
            }, {result->
                cursor=result.pageInfo.offset?:""
                result.feeds.forEach{
                    feedsById[it.relateid]=it
                }

                // Only pageInfo goes to the callback here, unlike the whole result on refresh.
                callback.onLoadMoreResult(result.pageInfo, true, result.pageInfo.hasMore)
            })
        }
    }

    /**
     * A null id returns null without a lookup.
     */
    fun getFeed(id: String?) :BaseFeed?=id?.let{ feedsById[it]}
}
