/*
 * Loads the task list for one room and exposes it as the list items. refresh runs the use case
 * with the room id. It then posts either a failure or a REFRESH page to the page-list LiveData. A
 * forever observer, added in init, copies each page into the items, and onCleared removes it.
 * Paging is not supported, because loadMore does nothing.
 */
package com.bralefen.bossclub.task

import android.app.Application
import androidx.lifecycle.Observer
import com.bralefen.bossclub.main.RoomInfo
import com.bralefen.main.feed.rlw.PageFailure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.RlwViewModel

class BossClubTaskViewModel(private val roomInfo: RoomInfo, application: Application) :
    RlwViewModel<SealedBossClubTask>(application) {

    private val useCase = BossClubTaskUseCase()

    private val pageObserver = Observer<PageList<SealedBossClubTask>> { onPageChanged(it) }

    private fun onPageChanged(value: PageList<SealedBossClubTask>?) {
        if (value == null) return
        // A page with null data counts as empty, so a REFRESH with no data clears the list.
        val pageData = value.data ?: emptyList()
        when (value.type) {
            PageListType.REFRESH,
            PageListType.DIFF -> {
                setItems(pageData)
            }
            PageListType.APPEND -> {
                // APPEND adds the new page after the current items instead of replacing them.
                setItems(getItems() + pageData)
            }
            else -> {}
        }
    }

    init {
        with(getPageList()) {
            // observeForever has no lifecycle owner, so this observer stays active until onCleared
            // removes it.
            observeForever(pageObserver)
        }
    }

    override fun onCleared() {
        super.onCleared()
        with(getPageList()) {
            removeObserver(pageObserver)
        }
    }

    private val roomId: String
        get() = roomInfo.roomId

    override fun loadMore() = Unit

    override fun refresh() {
        useCase.execute(TaskServiceParams(roomId)) {
            // Both outcomes are tagged REFRESH because refresh is the only load this model starts.
            it.fold({ failure ->
                getPageFailure().value = PageFailure(PageListType.REFRESH, failure)
            }) { result ->
                getPageList().value = PageList(result, false, PageListType.REFRESH)
            }
        }
    }
}
