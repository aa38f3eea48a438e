/*
 * Pages through a user's orderable song list and maps each network record to a
 * PersonalPlaylistItem, passing 10 with each request. loadPlaylist continues from the offset the
 * last response returned, while refreshPlaylist resets it to zero first. Both report an empty,
 * successful, no-more result without any request when the uid is null or empty. The callback
 * receives the items (null on failure), a success flag and whether more pages remain.
 */
package com.bralefen.profile.ta.playlist

import androidx.lifecycle.ViewModel

import com.bralefen.bean.PlayerSongOrderableItem
import com.bralefen.bean.PlayerSongOrderableListBean
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.req.PlayerSongRequest
import com.bralefen.utils.TimeUtils

class PersonalPlaylistViewModel : ViewModel() {
    /**
     * This offset changes only on a non-null response, so a failed request leaves the next load at
     * the same position.
     */
    private var requestOffset = 0

    fun loadPlaylist(
        authorUid: String?,
        onResult: (List<PersonalPlaylistItem>?, Boolean, Boolean) -> Unit
    ) {
        if (authorUid.isNullOrEmpty()) {
            onResult(emptyList(), true, false)
            return
        }
        requestPlaylist(authorUid, requestOffset, onResult)
    }

    fun refreshPlaylist(
        authorUid: String?,
        onResult: (List<PersonalPlaylistItem>?, Boolean, Boolean) -> Unit
    ) {
        requestOffset = 0
        if (authorUid.isNullOrEmpty()) {
            onResult(emptyList(), true, false)
            return
        }
        requestPlaylist(authorUid, requestOffset, onResult)
    }

    private fun requestPlaylist(
        authorUid: String,
        offset: Int,
        onResult: (List<PersonalPlaylistItem>?, Boolean, Boolean) -> Unit
    ) {
        PlayerSongRequest.fetchOrderableList(authorUid, offset, 10, object : ModelRequestListener<PlayerSongOrderableListBean> {
            override fun onAsyncResponse(response: PlayerSongOrderableListBean?) = Unit

            override fun onResponse(response: PlayerSongOrderableListBean?) {
                if (response == null) {
                    onResult(null, false, false)
                    return
                }
                // The next page starts at the offset the server returns, not at the old offset
                // plus the list size.
                requestOffset = response.offset
                onResult(
                    response.list.orEmpty().map { mapItem(it) },
                    true,
                    response.more
                )
            }

            override fun onFailure(error: HttpError?, code: Int, message: String?, response: PlayerSongOrderableListBean?) {
                onResult(null, false, false)
            }
        })
    }

    /**
     * Missing strings become empty and artists join with "/", so ["A","B"] gives "A/B". A negative
     * duration is clamped to zero before formatting, and the category is trimmed.
     */
    private fun mapItem(item: PlayerSongOrderableItem): PersonalPlaylistItem {
        return PersonalPlaylistItem(
            songId = item.song_id.orEmpty(),
            songName = item.song_name.orEmpty(),
            artistText = item.artist_list.orEmpty().joinToString("/"),
            durationText = TimeUtils.getMMSSDurationByInt(item.duration.coerceAtLeast(0)),
            coverUrl = item.cover_url.orEmpty(),
            categoryText = item.category.orEmpty().trim()
        )
    }
}
