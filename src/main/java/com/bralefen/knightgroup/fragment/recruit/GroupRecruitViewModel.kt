/*
 * Loads group recruitment entries page by page through GroupRecruitSyncUserCase and publishes them
 * through the base class's page list, and also sends an apply-all request whose outcome goes to
 * applyAllStatus. Setting the key triggers a refresh. A refresh always asks from offset "0" with
 * page size "20", while loadMore sends the offset saved from the last response plus the items
 * already held. Each list response goes through handleListResult into handlePageResult, with
 * mapListEntity saving the next offset and replacing or extending the stored items. Afterwards
 * hasData reports whether any items are held. updateJoinState rewrites one row's applyState
 * locally and posts it as a DIFF page list.
 */
package com.bralefen.knightgroup.fragment.recruit

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bralefen.knightgroup.fragment.recruit.SealedGroupRecruit.GroupRecruitItem
import com.bralefen.knightgroup.fragment.recruit.entity.GroupRecruitApplyAllEntity
import com.bralefen.knightgroup.fragment.recruit.entity.GroupRecruitListEntity
import com.bralefen.knightgroup.fragment.recruit.usercase.GroupRecruitAllSyncParams
import com.bralefen.knightgroup.fragment.recruit.usercase.GroupRecruitAllSyncUserCase
import com.bralefen.knightgroup.fragment.recruit.usercase.GroupRecruitSyncParams
import com.bralefen.knightgroup.fragment.recruit.usercase.GroupRecruitSyncUserCase
import com.bralefen.knightgroup.fragment.recruit.usercase.RecruitApplyAllStatus
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.RlwViewModel
import com.bralefen.main.feed.rlw.handlePageResult

class GroupRecruitViewModel(application: Application) :
    RlwViewModel<SealedGroupRecruit>(application) {

    companion object {
        private val TAG = GroupRecruitViewModel::class.java.simpleName
    }

    /**
     * Stays null until setRecruitKey; requests send an empty string in that case.
     */
    var recruitKey: String? = null
        private set

    val applyAllStatus = MutableLiveData<RecruitApplyAllStatus>()
    val hasData = MutableLiveData<Boolean>()

    private val syncUserCase = GroupRecruitSyncUserCase()
    private val allSyncUserCase = GroupRecruitAllSyncUserCase()

    /**
     * Cursor for the next page, taken from the server's response rather than counted locally.
     */
    private var offset: String = "0"

    /**
     * Assigning the key reloads from the first page, so callers need no separate refresh call.
     */
    fun setRecruitKey(recruitKey: String) {
        this.recruitKey = recruitKey
        refresh()
    }

    override fun loadMore() {
        // Uses the offset stored by the previous response, so calling this before any response
        // arrives asks from "0".
        syncUserCase.invoke(
            GroupRecruitSyncParams(offset, "20", recruitKey ?: "", getItems()),
            ::onAppendResult
        )
    }

    override fun refresh() {
        syncUserCase.invoke(
            GroupRecruitSyncParams("0", "20", recruitKey ?: "", emptyList()),
            ::onRefreshResult
        )
    }


    /**
     * The result arrives in handleApplyAll and is published on applyAllStatus as either
     * ApplySuccess or ApplyFailed.
     */
    fun requestApplyAll() {
        allSyncUserCase.invoke(
            GroupRecruitAllSyncParams(""),
            ::handleApplyAll
        )
    }

    /**
     * The new row is a copy of the passed item, not of the stored one, with applyState 1 when
     * joined or 0 otherwise. Positions outside the list, or rows that are not GroupRecruitItem,
     * leave everything unchanged.
     */
    fun updateJoinState(
        item: GroupRecruitItem, position: Int, isJoin: Boolean
    ) {
        val data = getItems()
        if (position >= 0 && position < data.size) {
            val lastData = data[position]
            if (lastData is GroupRecruitItem) {
                val newList = data.toMutableList()
                // Reuses the current hasMore, or false if no page list exists yet, so changing one
                // row does not alter paging.
                val oldHasMore = (getPageList().value)?.hasMore ?: false
                newList[position] = item.copy(applyState = if (isJoin) 1 else 0)
                setItems(newList)
                // Passes the previous list next to the new one under the DIFF type.
                getPageList().postValue(
                    PageList(newList, oldHasMore, PageListType.DIFF, data)
                )
            }

        }
    }


    //构建item
    private fun buildItems(
        bean: GroupRecruitListEntity,
        type: PageListType
    ): List<GroupRecruitItem> {
        // Null text fields become empty strings, so the view holder never receives nulls; counts,
        // state and club id are copied as they are.
        return bean.list.map {
            GroupRecruitItem(
                icon = it.icon ?: "",
                level = GroupRecruitItem.LevelRelated(
                    clubName = it.clubName ?: "",
                    levelIcon = it.levelIcon ?: "",
                    levelIconColor = it.levelIconColor ?: ""
                ),
                applyRequirement = it.applyRequirement ?: "",
                declaration = it.declaration ?: "",
                memberCount = GroupRecruitItem.MemberCount(it.clubMembers, it.clubMembersTotal),
                applyState = it.applyStatus,
                clubId = it.clubId
            )
        }
    }

    private fun mapListEntity(
        pageListType: PageListType,
        entity: GroupRecruitListEntity
    ): List<GroupRecruitItem> {

        // Set before the null check, so even a response without a list moves the cursor; for
        // example, offset 40 becomes "40" for the next loadMore.
        offset = entity.offset.toString()

        // A null list yields no items and leaves the stored items untouched.
        return if (entity.list != null) {
            buildItems(entity, pageListType).also {
                when (pageListType) {
                    PageListType.REFRESH -> setItems(it)
                    // Appends to what is held; for example, 20 stored plus 20 new gives 40.
                    PageListType.APPEND -> setItems(getItems() + it)
                    PageListType.DIFF -> setItems(it)
                }
            }
        } else emptyList()
    }

    private fun handleApplyAll(either: Either<Failure, GroupRecruitApplyAllEntity>) {
        either.either({ failure ->
            postApplyFailed(failure)
        }, { bean ->
            postApplySuccess(bean)
        })

    }

    private fun onRefreshResult(either: Either<Failure, GroupRecruitListEntity>) {
        return handleListResult(either, PageListType.REFRESH)
    }

    private fun onAppendResult(either: Either<Failure, GroupRecruitListEntity>) {
        return handleListResult(either, PageListType.APPEND)
    }

    private fun handleListResult(
        either: Either<Failure, GroupRecruitListEntity>,
        pageListType: PageListType
    ) {
        // The response's more flag serves as the hasMore value.
        handlePageResult(either, pageListType, { bean ->
            mapListEntity(pageListType, bean)
        }, { bean ->
            bean.more
        })
        // Runs after failures too, so it then reflects whatever items remain stored.
        hasData.postValue(getItems().count() > 0)
    }


    private fun postApplySuccess(bean: GroupRecruitApplyAllEntity) {
        applyAllStatus.postValue(RecruitApplyAllStatus.ApplySuccess(bean))
    }

    private fun postApplyFailed(failure: Failure) {
        applyAllStatus.postValue(RecruitApplyAllStatus.ApplyFailed(failure))
    }

}
