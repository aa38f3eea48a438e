/*
 * Holds the state for two paged song lists, all songs and favorites, and also adds and removes
 * favorites and shares two song choices between screens. Each list keeps its own offset, which is
 * taken from the offset in each reply. A refresh starts at 0, and a load-more continues from the
 * stored offset. Every reply reaches the RecyclerListViewWrapper callback as (result, success,
 * more). A failure is reported as (null, false, false). The selected and "use" items live in
 * StateFlows written through viewModelScope.
 */
package com.bralefen.picturecreate.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.kotlin.failureMessage
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.picturecreate.bean.SongItem
import com.bralefen.picturecreate.bean.SongList
import com.bralefen.utils.ToastUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class SongItemViewModel(application: Application) : AndroidViewModel(application) {
    private val tag: String = SongItemViewModel::class.java.simpleName
    /**
     * The start of the next load-more for the song list, copied from the server's reply rather
     * than counted here.
     */
    private var songOffset = 0
    private var favoriteOffset = 0
    /**
     * Starts as null, and a StateFlow skips a value equal to the current one, so selecting the
     * same item twice does not notify collectors again.
     */
    val selectedItemFlow: MutableStateFlow<SongItem?> = MutableStateFlow(null)
    val useItemFlow: MutableStateFlow<SongItem?> = MutableStateFlow(null)
    // Number of songs loaded so far; a refresh reloads this many
    private var pageSize = 30
    /**
     * Asks for pageSize rows from 0 so the list keeps its depth. For example, after a first page
     * of 30 and load-mores of 30 and 12, the refresh asks for 72 rows. If it gets back 50,
     * pageSize becomes 50.
     */
    fun refreshSongList(callback: RecyclerListViewWrapper.RefreshCallback<SongList, SongList>) {
        GetSongListService.execute(SongParam(0, pageSize)) { either ->
            either.fold(
                { failure ->
                    callback.onRefreshResult(null, false, false)
                },
                { loadResult ->
                    songOffset = loadResult.offset
                    // Reset to the rows actually returned, so a shorter non-empty reply also
                    // shrinks the next refresh.
                    if (loadResult.list.isNotEmpty()) pageSize = loadResult.list.size
                    callback.onRefreshResult(loadResult, true, loadResult.more)
                }
            )
        }
    }

    fun removeFavorite(id: String) {
        // Only a failure shows a toast, and success gives no feedback.
        RemoveFavoriteService.execute(FavoriteIdParam(id)) { either ->
            either.fold(
                { failure ->
                    ToastUtils.showToast(failureMessage(failure))
                },
                { _ ->
                }
            )
        }
    }

    fun updateSelectItem(item: SongItem?) {
        viewModelScope.launch {
            // Emitting to a StateFlow never suspends, so the coroutine only moves the write into
            // viewModelScope.
            selectedItemFlow.emit(item)
        }
    }

    fun updateUseItem(item: SongItem?) {
        viewModelScope.launch {
            useItemFlow.emit(item)
        }
    }

    fun addFavorite(id: String) {
        AddFavoriteService.execute(FavoriteIdParam(id)) { either ->
            either.fold(
                { failure ->
                    ToastUtils.showToast(failureMessage(failure))
                },
                { _ ->
                    ToastUtils.showToast("收藏成功")
                }
            )
        }
    }

    /**
     * Each call starts a separate collector that lasts until the ViewModel is cleared. It first
     * receives the current value, which may be null, and then every later change.
     */
    fun collectUseItem(getDate: (SongItem?) -> Unit) {
        viewModelScope.launch {
            useItemFlow.collect { item ->
                getDate(item)
            }
        }
    }


    fun loadMoreSongs(callback: RecyclerListViewWrapper.RefreshCallback<SongList, SongList>) {
        // Always asks for 30 rows, because pageSize holds the total loaded rather than the step
        // size.
        GetSongListService.execute(SongParam(songOffset, 30)) { either ->
            either.fold(
                { failure ->
                    callback.onLoadMoreResult(null, false, false)
                },
                { loadResult ->
                    songOffset = loadResult.offset
                    // Adds the appended rows so the next refresh covers everything shown.
                    pageSize += loadResult.list.size
                    callback.onLoadMoreResult(loadResult, true, loadResult.more)
                }
            )
        }
    }

    fun loadFavoriteSongs(callback: RecyclerListViewWrapper.RefreshCallback<SongList, SongList>) {
        // The favorites list has no depth tracking, so its refresh always asks for 30 rows from 0.
        GetFavoriteSongListService.execute(SongParam(favoriteOffset, 30)) { either ->
            either.fold(
                { failure ->
                    callback.onLoadMoreResult(null, false, false)
                },
                { loadResult ->
                    favoriteOffset = loadResult.offset
                    callback.onLoadMoreResult(loadResult, true, loadResult.more)
                }
            )
        }
    }

    fun refreshFavoriteSongs(callback: RecyclerListViewWrapper.RefreshCallback<SongList, SongList>) {
        GetFavoriteSongListService.execute(SongParam(0, 30)) { either ->
            either.fold(
                { failure ->
                    callback.onRefreshResult(null, false, false)
                },
                { loadResult ->
                    favoriteOffset = loadResult.offset
                    callback.onRefreshResult(loadResult, true, loadResult.more)
                }
            )
        }
    }

}
