/*
 * Holds the boss club page state: load asks the use case for page data, and a success stores it in
 * pageInfo, from which the title, group chat, tab pager and bottom LiveData are each mapped.
 * pageState starts as LOADING, turns to ERROR when a load fails, and turns to CONTENT when a
 * non-null pageInfo arrives.
 */
package com.bralefen.bossclub.main

import android.app.Application
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.bralefen.bossclub.bottom.BossClubBottom

@Keep
class BossClubPageViewModel(val roomInfo: RoomInfo, application: Application) : AndroidViewModel(application) {

    private val userCase = BossClubPageUseCase()

    internal val pageInfo = MutableLiveData<BossClubPageInfo>()
    val pageState = MediatorLiveData<PageStateSwitcher.PageState>()
    val titleInfo: LiveData<BossClubTitle?> = pageInfo.map { it?.clubTitle }
    val groupChat: LiveData<GroupChat?> = pageInfo.map { it?.groupChat }
    /**
     * Tabs depend on role. Anchors get task, my-wish and my-boss tabs. Members get task and
     * anchor-wish tabs. Anyone else also gets a privilege tab between those two. Every case
     * selects index 1.
     */
    val pagers: LiveData<BossClubViewPager> = pageInfo.map {
        val clubInfo = ClubInfo(clubName = it?.clubTitle?.name ?: "")
        val source = it.clubTitle.source
        if (it.isAnchor) { // 主播，没有 内容：那是他的俱乐部
            BossClubViewPager(1, listOf(TaskTab(roomInfo, source, it.isAnchor), MyWishTab(roomInfo), MyBossTab(roomInfo)))
        } else if (it.isMember) { // 会员，没有 特权
            BossClubViewPager(1, listOf(TaskTab(roomInfo, source, it.isAnchor), AnchorWishTab(roomInfo, source)))
        } else { // 非会员
            BossClubViewPager(1, listOf(TaskTab(roomInfo, source, it.isAnchor), PrivilegeTab(roomInfo, clubInfo), AnchorWishTab(roomInfo, source)))
        }
    }
    val bottomInfo: LiveData<BossClubBottom?> = pageInfo.map { it.bottomInfo }

    init {
        pageState.value = PageStateSwitcher.PageState.LOADING
        pageState.addSource(pageInfo) {
            if (it != null) {
                pageState.value = PageStateSwitcher.PageState.CONTENT
            }
        }
    }

    /**
     * Resets to LOADING first, so a retry after ERROR shows progress until the callback sets ERROR
     * or pageInfo.
     */
    fun load() {
        pageState.value = PageStateSwitcher.PageState.LOADING
        userCase.run(BossClubPageUseCase.PageParams(roomInfo)) {
            it.fold({
                 pageState.value = PageStateSwitcher.PageState.ERROR
            }, {
                 pageInfo.value = it
            })
        }
    }
}
