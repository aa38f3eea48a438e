/*
 * Loads pages of FocusData for a refreshable list, with refresh and load-more sharing one path
 * that differs only by the type string. Each call fetches the user's focus-and-collect items,
 * recommendations and a follow feed page in parallel, plus a talent rank on refresh only. On
 * refresh it splices header entries into the feed page, then reports to the callback on the main
 * thread. The offset cursor and more flag persist between calls and are updated from each response
 * before the callback fires.
 */
package com.bralefen.main.focus.newui

import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.bean.EmptyFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.TitleFeed
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.focus.newui.bean.FocusAndCollectEntity
import com.bralefen.main.focus.newui.bean.NewDynamicCommon
import com.bralefen.main.focus.newui.bean.TalentRankBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@StabilityInferred(parameters = 0)
class NewExploreFocusDataLoader :
    RecyclerListViewWrapper.RefreshListener<FocusData, FocusData> {

    private val tag = NewExploreFocusDataLoader::class.java.simpleName

    /**
     * Cursor from the last non-null feed response; null until the first one arrives.
     */
    private var offset: String? = null

    private val pageSize: Int = 40

    private var headType = "head_refresh"

    private var footType = "foot_refresh"

    /**
     * Mirrors the last response's more flag, and is false when that response was null.
     */
    private var more = false

    private fun combineData(
        refreshCallback: RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData>,
        type: String
    ) {
        try {
            // 使用协程来处理异步请求
            CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {

                // The async requests run concurrently, so awaiting them in order below waits about
                // as long as the slowest one.
                val deferred1 = async { NewRequestUtil.getMyFocusAndCollect() }
                val deferred2 = async { NewRequestUtil.getRecommend(pageSize) }

                // A refresh asks for the first page; its offset is kept until the answer comes, so a
                // failed refresh leaves the next load-more where the list ends.
                val deferred3 = async { NewRequestUtil.getNewFeed(pageSize, if (type == headType) "" else offset ?: "", "follow_rec", "") }

                // Only a refresh requests the talent rank, so mTopData is null on load-more.
                val talentRankDeferred = if (type == headType) async { NewRequestUtil.getTalentRank() } else null

                val mFocus = deferred1.await()?.feeds
                val mRecommend = deferred2.await()?.list
                val mFreeData = deferred3.await()
                // Counts feed items before any header entries are inserted, so talent placement
                // depends on the raw page size.
                val size = mFreeData?.feeds?.size ?: 0
                val mTopData = talentRankDeferred?.await()

                val focusAndCollectEntity = FocusAndCollectEntity(mFocus ?: emptyList())
                focusAndCollectEntity.type = 9001

                val newDynamic = NewDynamicCommon(mRecommend ?: emptyList())
                newDynamic.type = 9002

                val title = TitleFeed("你关注或可能感兴趣人的动态")

                if (mFreeData != null) {
                    // On refresh the focus entity, recommendation entity and title take positions
                    // 0 to 2, ahead of the feed items.
                    if (type == headType) {
                        mFreeData.feeds?.add(0, focusAndCollectEntity)
                        mFreeData.feeds?.add(1, newDynamic)
                        mFreeData.feeds?.add(2, title)
                        // A size of exactly 3 means the page had no feed items, so a 200 by 200
                        // EmptyFeed fills position 3 under the title.
                        if (mFreeData.feeds?.size == 3) {
                            mFreeData.feeds?.add(3, EmptyFeed().apply {
                                width = 200
                                height = 200
                            })
                        }

                        // Talent rank is shown only when it has at least six entries and the page
                        // had feed items.
                        var mTalent = mTopData?.takeIf { isTalentListFull(it) && size > 0 }
                        if (mTalent != null) {
                            // For example, with 10 feed items the title sits at 2 and the rank
                            // goes in at 2 + 4 = 6, after three feed items.
                            val talentInsertCount = size.coerceAtMost(4)
                            val index = mFreeData.feeds?.indexOf(title) ?: -1
                            if (index >= 0) {
                                mFreeData.feeds?.add(index + talentInsertCount, mTalent)
                            }
                        }
                    } else {
                        // On load-more, a page with more than four entries has every EmptyFeed
                        // removed.
                        if ((mFreeData.feeds?.size ?: 0) > 4) {
                            mFreeData.feeds?.removeAll(mFreeData.feeds!!.filterIsInstance<EmptyFeed>())
                        }
                    }
                }


                // A null response keeps the previous offset, so the next load-more asks for the
                // same page again.
                if (mFreeData != null) { offset = mFreeData.offset }
                setMore(mFreeData?.more ?: false)
                withContext(Dispatchers.Main) {
                    if (type == headType) {
                        // Success is reported for any non-null response, even one with no feed
                        // items.
                        refreshCallback.onRefreshResult(mFreeData, mFreeData != null, mFreeData?.more ?: false)
                    } else {
                        refreshCallback.onLoadMoreResult(mFreeData, mFreeData != null, mFreeData?.more ?: false)
                    }
                }
            }
        } catch (e: Exception) {
            if (type == headType) {
                // Failure is reported to the callback that matches the request type, with no data
                // and no more pages.
                refreshCallback.onRefreshResult(null, false, false)
            } else {
                refreshCallback.onLoadMoreResult(null, false, false)
            }
        }
    }

    private fun isTalentListFull(bean: TalentRankBean): Boolean {
        // A null list counts as zero entries, so it never passes the six-entry threshold.
        return (bean.list?.size ?: 0) >= 6
    }

    override fun onRefresh(
        callback: RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData>,
        isAutoLoad: Boolean
    ) {
        combineData(callback, headType)
    }

    override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData>) {
        combineData(callback, footType)
    }

    fun getOffset(): String? {
        return offset
    }

    fun isMore(): Boolean {
        return more
    }

    fun setMore(more: Boolean) {
        this.more = more
    }

}
