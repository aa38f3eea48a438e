/*
 * Drives a paged nearby-square list. refresh starts from offset zero, and loadMore continues from
 * the saved offset while excluding uids already shown. Both send their results through
 * handleResult into handlePageResult, whose mapper builds display items and stores them with
 * setItems. A refreshed page may get header items in front of its entries. requestAccost calls the
 * close-tip request and, on success, removes the assistant tip and posts a DIFF page.
 */
package com.bralefen.nearby.square

import android.app.Application
import android.text.TextUtils
import com.bralefen.bean.VerifiedBean
import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.RlwViewModel
import com.bralefen.main.feed.rlw.handlePageResult
import com.bralefen.nearby.filter.NearbyContext
import com.bralefen.nearby.filter.NearbyPeopleFilter
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.R
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils

class NearbySquareViewModel(application: Application) : RlwViewModel<SealedNearbySquareData>(application) {

    companion object {
        val tag = NearbySquareViewModel::class.java.simpleName
        private val pageSize = 10
        private val initialOffset = "0"
    }

    private val userCase = NearbySquareUserCase()

    /**
     * Set by mapPageResult from each received page, so the next loadMore continues there; refresh
     * sends initialOffset but leaves this field until its page is mapped.
     */
    private var offset = initialOffset
    /**
     * Read only through hasNoFilter, which decides whether a refreshed page starts with the
     * permission item.
     */
    var nearbyContext: NearbyContext = NearbyContext(NearbyPeopleFilter.createDefault(), false)

    /**
     * Sends the uid of every listed entry so the use case drops duplicates; header items have no
     * uid and are skipped by filterIsInstance.
     */
    override fun loadMore() {
        userCase.execute(
            GetNearbySquareParams(
                offset,
                pageSize,
                getItems().filterIsInstance<SealedNearbySquareData.NearbySquareItemData>()
                    .map { it.uid }
            )
        ) { either ->
            appendFromResult(either)
        }
    }

    /**
     * The initial offset and an empty exclusion list are used because the new page replaces all
     * stored items.
     */
    override fun refresh() {
        userCase.execute(
            GetNearbySquareParams(
                initialOffset,
                pageSize,
                listOf()
            )
        ) { either ->
            refreshFromResult(either)
        }
    }

    private fun refreshFromResult(either: Either<Failure, NearbySquareEntity>) {
        handleResult(either, PageListType.REFRESH)
    }

    private fun appendFromResult(either: Either<Failure, NearbySquareEntity>) {
        handleResult(either, PageListType.APPEND)
    }

    private fun mapPageResult(pageListType: PageListType, pageResultEntity: NearbySquareEntity): List<SealedNearbySquareData> {
        // The offset is stored before the null check, so a page without a list still moves the
        // cursor.
        offset = pageResultEntity.offset
        return if (pageResultEntity.list != null) {
            val newItems = buildItems(pageResultEntity, pageListType)
            // REFRESH and DIFF replace the stored items, while APPEND adds after them; either way
            // only this page's items are returned.
            when (pageListType) {
                PageListType.REFRESH -> {
                    setItems(newItems)
                }
                PageListType.APPEND -> {
                    setItems(getItems() + newItems)
                }
                PageListType.DIFF -> {
                    setItems(newItems)
                }
            }
            return newItems
        } else {
            emptyList()
        }
    }

    private fun buildItems(pageResultEntity: NearbySquareEntity, pageListType: PageListType): List<SealedNearbySquareData> {
        // Missing text fields become empty strings, and age comes from a yyyy-MM-dd birthday
        // through NumberUtils.yearDiff.
        val items = pageResultEntity.list.map {
            SealedNearbySquareData.NearbySquareItemData(
                avatar = it.avatar ?: "",
                nickname = getDisplayName(it.verifiedinfo, it.nickname ?: ""),
                gender = it.gender ?: "",
                age = NumberUtils.yearDiff("yyyy-MM-dd", it.birthday.orEmpty()),
                signature = it.signature ?: "",
                location = it.location ?: "",
                uid = it.uid ?: "",
                verified = it.verified ?: "",
                distance = it.distance ?: "",
                socialTags = it.socialTags ?: listOf(),
                online = it.online
            )
        }
        // Copies tip_text onto the accost object itself before wrapping it.
        val toppingAccost = pageResultEntity.accost?.apply {
            tips = pageResultEntity.tip_text
        }?.let { SealedNearbySquareData.NearbyRandomAccost(it) }
        val accostAssistantTip = pageResultEntity.tip?.let { SealedNearbySquareData.NearbyAccostAssistantTip(it) }
        // Example: with a filter active, tip_show 1 and an accost present, a refreshed page reads
        // permission, assistant tip, random accost, then entries; with no filter and neither
        // extra, it holds only the entries.
        return when (pageListType) {
            PageListType.REFRESH -> {
                // Header items are only put in front of the first page
                var header: List<SealedNearbySquareData> =
                    if (!hasNoFilter()) listOf(SealedNearbySquareData.NearbyPermission) else listOf()
                if (accostAssistantTip != null && accostAssistantTip.accostTip.tip_show == 1) {
                    header = header + accostAssistantTip
                }
                if (toppingAccost != null) {
                    header = header + toppingAccost
                }
                header + items
            }
            PageListType.APPEND, PageListType.DIFF -> items
        }
    }

    private fun hasMore(pageResultEntity: NearbySquareEntity) = pageResultEntity.more

    private fun handleResult(
        either: Either<Failure, NearbySquareEntity>,
        pageListType: PageListType
    ) {
        // Losing the network only shows a toast; the result is still handled.
        if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), "当前网络不给力,稍后重试")
        }
        handlePageResult(
            either = either,
            pageListType = pageListType,
            mapPageResult = {
                mapPageResult(pageListType, it)
            },
            hasMore = {
                hasMore(it)
            }
        )
    }

    private fun hasNoFilter() = nearbyContext.hasNoFilter()

    /**
     * Runs after a successful close-tip request; it removes the tip and does not reload the page.
     */
    private fun refreshAfterAccost() {
        removeAccostTip()
    }

    /**
     * Returns early when no tip is listed. Otherwise it stores the list without tip items and
     * posts it as a DIFF page that carries the previous list and the previous hasMore (false if
     * nothing was posted yet).
     */
    fun removeAccostTip() {
        if (!hasAccostTip()) {
            return
        }

        val originList = getItems()
        val clearList =
            originList.filterNot { it is SealedNearbySquareData.NearbyAccostAssistantTip }
        setItems(clearList)
        getPageList().setValue(
            PageList(
                clearList,
                getPageList().value?.hasMore ?: false,
                PageListType.DIFF,
                originList
            )
        )
    }

    fun requestAccost(
        callback: () -> Unit
    ) {
        // Without a network no request is sent; only a toast is shown.
        if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.network_unavailable))
            return
        }
        requestNearbySquare {
            refreshAfterAccost()
        }
    }

    /**
     * Prefers a non-empty realname from the verified info over name and strips line breaks from
     * whichever is chosen; returns an empty string when both are empty.
     */
    fun getDisplayName(it: VerifiedBean?, name: String): String {
        if (it != null && !TextUtils.isEmpty(it.realname)) {
            return it.realname.replace("\n", "")
        } else if (!TextUtils.isEmpty(name)) {
            return name.replace("\n", "")
        }
        return ""
    }

    fun hasAccostTip(): Boolean {
        return getItems().any {
            it is SealedNearbySquareData.NearbyAccostAssistantTip
        }
    }
}
