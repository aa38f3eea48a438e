/*
 * Backs the paged list of joined clubs. refresh and loadMore request 50 rows, starting at 0 or at
 * the stored offset. pageOnResult keeps the returned offset and more flag, maps the rows into
 * items, and replaces or extends dataList before passing them to handlePageResult. applyGroupChat
 * and deleteGroup run their use cases and, in the callback, look the club up again by roomId in
 * the current dataList. Each edit swaps in a new list and pushes a PageList to _liveData, and join
 * failures go to failureLiveData.
 */
package com.bralefen.bossclub.joined

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bralefen.bossclub.InjectHelper
import com.bralefen.bossclub.joined.usercase.DelBossClubUseCase
import com.bralefen.bossclub.joined.usercase.MyBossClubDelParams
import com.bralefen.bossclub.joined.usercase.MyJoinedClubListData
import com.bralefen.bossclub.title.GroupChatJoinSuccess
import com.bralefen.bossclub.title.GroupChatParams
import com.bralefen.bossclub.title.JoinGroupChatUseCase
import com.bralefen.bossclub.usercase.GetBossClubUseCase
import com.bralefen.bossclub.usercase.GetJoinedBossClubParams
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.RlwViewModel
import com.bralefen.main.feed.rlw.handlePageResult
import com.bralefen.utils.LivingLog

class JoinedClubViewModel(application: Application) : RlwViewModel<JoinedItem>(application) {
    /**
     * Start of the next page for loadMore, overwritten from each response's offset; refresh asks
     * for 0 whatever this holds.
     */
    private var offset = 0
    private val bossClubUseCase = GetBossClubUseCase()
    /**
     * Null when InjectHelper supplies no boss club interface, in which case applyGroupChat does
     * nothing.
     */
    private val joinGroupChatUseCase: JoinGroupChatUseCase?
    private val delBossClubUseCase = DelBossClubUseCase()
    /**
     * Holds the last page's more flag so applyGroupChat can republish the list without losing it.
     */
    private var hasMore = true
    val failureLiveData = MutableLiveData<Failure>()
    val joinSuccessLiveData = MutableLiveData<GroupChatJoinSuccess>()

    init {
        val bci = InjectHelper.bossClubInterface
        joinGroupChatUseCase = bci?.createJoinGroupChatUseCase()
    }

    companion object {
        const val TAG = "BossClubJoinedFragment"
    }

    private fun removeItem(oldList: List<JoinedItem>, position: Int) {
        val mutable = oldList.toMutableList()
        mutable.removeAt(position)
        // Carries over the published hasMore, or false when nothing has been published yet.
        val hasMore = _liveData.value?.hasMore ?: false
        dataList = mutable
        // DIFF with the old list lets the consumer compare both states, e.g. removing index 1 from
        // [a, b, c] publishes [a, c] against [a, b, c].
        _liveData.value = PageList(mutable, hasMore, PageListType.DIFF, oldList)
    }

    fun applyGroupChat(bossClub: JoinedBossClub) {
        // The callback finds the club by roomId rather than by position, because dataList may have
        // changed while the request ran.
        joinGroupChatUseCase?.execute(GroupChatParams(bossClub.groupChat.gid)) {
            it.fold({ failure ->
                failureLiveData.value = failure
            }, { result ->
                val oldList = dataList
                val index = oldList.indexOfFirst {
                    (it as? JoinedBossClub)?.roomId == bossClub.roomId
                }
                if (index >= 0) {
                    // The row becomes a copy with status 3 when the result reports joined,
                    // otherwise 2.
                    val status = if (result.isJoined()) 3 else 2
                    val newList = dataList.toMutableList()
                    newList[index] = bossClub.copy(groupChat = bossClub.groupChat.copy(status = status))
                    dataList = newList
                    _liveData.value = PageList(dataList, hasMore, PageListType.REFRESH)
                    // Fires only when the club is still in the list; otherwise a successful join
                    // is not reported.
                    joinSuccessLiveData.value = result
                }
            })
        }
    }

    fun deleteGroup(position: Int) {
        val oldList = dataList
        // Out-of-range positions and rows that are not JoinedBossClub return without sending a
        // request.
        if (position < 0 || position >= oldList.size) {
            return
        }
        val item = oldList[position] as? JoinedBossClub ?: return
        delBossClubUseCase.execute(MyBossClubDelParams(item.roomId)) {
            // Failures are dropped; only a successful delete removes the row, found again by
            // roomId since the list may have shifted meanwhile.
            it.fold({
            }
            ) {
                LivingLog.log(TAG, it.errmsg)
                val current = dataList
                val index = current.indexOfFirst { row ->
                    (row as? JoinedBossClub)?.roomId == item.roomId
                }
                if (index >= 0) {
                    removeItem(current, index)
                }
            }
        }
    }

    /**
     * Stores the page offset and turns a null list into an empty one, so a page with no rows maps
     * to an empty list.
     */
    fun convertToItems(r: MyJoinedClubListData, type: PageListType): MutableList<JoinedItem> {
        offset = r.offset
        if (r.list == null) {
            r.list = emptyList()
        }
        return r.list.map {
            toJoinedBossClub(it)
        }.toMutableList()
    }

    private fun pageOnResult(
        either: Either<Failure, MyJoinedClubListData>,
        type: PageListType
    ) {
        // The first lambda updates dataList (REFRESH replaces it, APPEND concatenates, other types
        // leave it) and returns the page's items; the second supplies the more flag.
        handlePageResult(either, type, {
            offset = it.offset
            hasMore = it.more
            val items = convertToItems(it, type)
            when (type) {
                PageListType.REFRESH -> dataList = items
                PageListType.APPEND -> dataList = dataList + items
                else -> {}
            }
            items
        }, {
            it.more
        })
    }

    override fun loadMore() {
        bossClubUseCase.execute(GetJoinedBossClubParams(offset, 50)) {
            pageOnResult(it, PageListType.APPEND)
        }
    }

    override fun refresh() {
        // Always starts at row 0; offset and hasMore change only once the response arrives.
        bossClubUseCase.execute(GetJoinedBossClubParams(0, 50)) {
            pageOnResult(it, PageListType.REFRESH)
        }
    }
}
