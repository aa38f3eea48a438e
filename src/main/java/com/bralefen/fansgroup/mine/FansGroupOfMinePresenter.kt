/*
 * Backs the "my fans groups" list screen. It keeps a cached item list and a paging offset, fetches
 * pages through GetFansGroupOfMineUseCase, and sends delete-all, single delete and quit requests
 * through their own use cases, reporting each outcome to viewManager. attachView must run before
 * any callback fires, since every result handler reads viewManager. setup should run before the
 * first load, because every page request sends balance, level and the two show flags. Delete and
 * quit take the offset the server returns and drop the group from the local list, so nothing is
 * refetched.
 */
package com.bralefen.fansgroup.mine

import com.bralefen.bean.FeedListWrapper
import com.bralefen.fansgroup.mine.usecase.DeleteAllExpireGroupsUseCase
import com.bralefen.fansgroup.mine.usecase.DeleteParams
import com.bralefen.fansgroup.mine.usecase.DeleteSingleExpireGroupUseCase
import com.bralefen.fansgroup.mine.usecase.GetFansGroupOfMineParams
import com.bralefen.fansgroup.mine.usecase.GetFansGroupOfMineUseCase
import com.bralefen.fansgroup.mine.usecase.QuitFansGroupParams
import com.bralefen.fansgroup.mine.usecase.QuitFansGroupUseCase
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.map
import com.bralefen.utils.LivingLog
import com.bralefen.utils.NumberUtils

class FansGroupOfMinePresenter(
    private val getFansGroupOfMineUseCase: GetFansGroupOfMineUseCase,
    private val deleteAllExpireGroupsUseCase: DeleteAllExpireGroupsUseCase,
    private val quitFansGroupUseCase: QuitFansGroupUseCase,
    private val deleteSingleUseCase: DeleteSingleExpireGroupUseCase

) : FansGroupOfMineContract.Presenter {
    companion object {
        private const val TAG = "FansGroupOfMinePresenter"
    }

    /**
     * lateinit: reading it before attachView throws UninitializedPropertyAccessException.
     */
    lateinit var viewManager: FansGroupOfMineContract.ViewManager
    private var listTimestamp = 0L
    private var orderType: Int = 1
    private var filterActive: Boolean = true
    private var filterExpired: Boolean = false
    private var balance: Long = 0
    private var level: Int = 1
    private var showGroupOfMine: Boolean = true
    private var showLottery: Boolean = false

    /**
     * Start of the next loadMoreGroups page. It only changes through setRefreshOffset, so a
     * negative value never replaces a good one.
     */
    private var refreshOffset: Int = 0
    /**
     * Each change assigns a new list rather than mutating this one. An empty list is what makes
     * onResume load the first page.
     */
    private var items = listOf<FansGroupOfMineListItem>()


    override fun refreshGroups(
        onResult: (Either<Failure, FeedListWrapper<List<FansGroupOfMineListItem>>>) -> Unit
    ) {
        // A refresh always asks for the first 20 entries, whatever was loaded before.
        getFansGroupOfMineUseCase.run(
            GetFansGroupOfMineParams(
                0,
                20,
                balance = balance,
                level = level,
                showGroupOfMine = showGroupOfMine,
                showLottery = showLottery
            )
        ) { resultEither ->
            if (resultEither is Either.Right) {
                // Only a successful result touches the offset and cache. The -1 fallback for an
                // unparsable offset is ignored by setRefreshOffset, so the previous offset stays.
                setRefreshOffset(
                    NumberUtils.parseIntOr(resultEither.b.offset, -1)
                )
                // Replaces the cache, so pages appended earlier by loadMoreGroups are dropped.
                items = resultEither.b.data
            }
            onResult.invoke(resultEither)
        }
    }

    override fun onResume() {
        // The list loads only while nothing is cached, so coming back to a filled screen does not
        // reload it. Once NoJoinedGroupHolder has been added, the cache is never empty again.
        if (items.isEmpty()) {
            refreshGroups { either ->
                either.fold({
                    // On failure the view gets no items, a false success flag and no more-pages
                    // flag.
                    viewManager.showRefreshResult(null, false, false)
                }, { value ->
                    viewManager.showRefreshResult(value.data, true, value.more)
                })
            }
        }
    }

    override fun deleteAllExpireGroups() {
        deleteAllExpireGroupsUseCase.run(DeleteParams()) { either ->
            either.fold(
                fnL = {
                    viewManager.onDeleteAllExpireFailure(it)
                },
                fnR = {
                    viewManager.onDeleteAllExpireSuccess(it)
                }
            )
        }
    }

    override fun loadMoreGroups(
        onResult: (Either<Failure, FeedListWrapper<List<FansGroupOfMineListItem>>>) -> Unit
    ) {
        // Same request as refreshGroups, but it starts at the stored offset. After a refresh that
        // returned offset "20", this asks for entries 20 to 39.
        getFansGroupOfMineUseCase.run(
            GetFansGroupOfMineParams(
                refreshOffset,
                20,
                balance = balance,
                level = level,
                showGroupOfMine = showGroupOfMine,
                showLottery = showLottery
            )
        ) { resultEither ->
           val result= resultEither.map {
                // map runs this block only for a Right, so a failure leaves the offset and items
                // unchanged.
                setRefreshOffset(NumberUtils.parseIntOr(it.offset, -1))
                // The new page goes after the cached items. For example, 20 cached items plus a
                // 15-item page gives 35.
                items = items + it.data
                // Returns the wrapper unchanged, so the caller receives exactly the page the
                // server sent.
                it
            }
            onResult.invoke(result)
        }
    }

    fun hasGroupItem(): Boolean {
        // Title, placeholder and other non-GroupItem rows do not count.
        return items.any {
            it is GroupItem
        }
    }

    fun getItems() = items

    override fun deleteGroup(deleteGroup: GroupItem) {
        deleteSingleUseCase.run(
            DeleteSingleExpireGroupUseCase.Params(
                anchorId = deleteGroup.getAnchorId(),
                offset = refreshOffset
            )
        ) { it ->
            it.fold({ error ->
                viewManager.onDeleteGroupFailure(deleteGroup, error)
            }, { providerResultValue ->
                setRefreshOffset(providerResultValue.offset)
                // The success callback runs only while at least one GroupItem is left. Otherwise
                // the view receives the whole list through updateItems.
                removeGroupItem(deleteGroup) {
                    viewManager.onDeleteGroupSuccess(it, providerResultValue)
                }
            })
        }
    }

    override fun attachView(viewManager: FansGroupOfMineContract.ViewManager) {
        this.viewManager = viewManager
        // The reverse link lets the view call back into this presenter.
        viewManager.setPresenter(this)
    }

    /** Stores what the first page's header rows show and whether the groups are listed at all. */
    override fun setup(balance: Long, level: Int, showGroupOfMine: Boolean, showLottery: Boolean) {
        this.balance = balance
        this.level = level
        this.showGroupOfMine = showGroupOfMine
        this.showLottery = showLottery
    }

    /**
     * Only stores the filters. The cached items and offset are kept; GetFansGroupOfMineParams has no
     * field for them, so the requests do not send them.
     */
    override fun setQueryParams(
        listTimestamp: Long,
        orderType: Int,
        filterActive: Boolean,
        filterExpired: Boolean
    ) {
        this.listTimestamp = listTimestamp
        this.orderType = orderType
        this.filterActive = filterActive
        this.filterExpired = filterExpired
    }

    private fun setRefreshOffset(refreshOffset: Int) {
        LivingLog.debug(TAG, "refreshOffset:$refreshOffset")
        // Negative values, including the -1 parse fallback, are logged but not stored.
        if (refreshOffset >= 0) {
            this.refreshOffset = refreshOffset
        }
    }

    // Once the last joined group is gone, the title loses delete-all and the empty holder is shown.
    private fun removeGroupItem(it: GroupItem, function: (item: GroupItem) -> Unit) {
        // minus removes the first element equal to the given item. If no element is equal, the
        // list stays as it was.
        items = items.minus(it)
        val hasGroupItem = hasGroupItem()
        println("hasGroupItem:$hasGroupItem")
        // Removing the only joined group out of a title and one group leaves just the title. The
        // title then gets canDelete false, a NoJoinedGroupHolder is appended, and the full list
        // goes to updateItems.
        if (!hasGroupItem()) {
            val mutableList = items.toMutableList()
            val indexOfFirst = mutableList.indexOfFirst {
                it is GroupTitleHolder
            }
            if (indexOfFirst >= 0) {
                // The cast holds because the index came from the same type check.
                val item = mutableList[indexOfFirst] as GroupTitleHolder
                mutableList[indexOfFirst] = item.copy(canDelete = false)
            }
            mutableList.add(NoJoinedGroupHolder)
            items = mutableList
            viewManager.updateItems(items)
        } else {
            function(it)
        }
    }

    override fun quitGroup(deleteGroup: GroupItem) {
        // Follows the same flow as deleteGroup: it sends the current offset, then on success
        // adopts the returned offset and removes the item.
        quitFansGroupUseCase.run(
            QuitFansGroupParams(
                anchorId = deleteGroup.getAnchorId(),
                offset = refreshOffset
            )
        ) { eitherData ->
            eitherData.fold({
                viewManager.onQuitGroupFailure(deleteGroup, it)
            }, { value ->
                setRefreshOffset(value.offset)
                removeGroupItem(deleteGroup) {
                    viewManager.onQuitGroupSuccess(it, value)
                }
            })
        }
    }
}
