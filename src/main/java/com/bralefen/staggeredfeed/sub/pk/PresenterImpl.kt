/*
 * Presents a ranked PK feed: it keeps the shown list of PK items with a paging offset, a more-flag
 * and a success-flag, fills the list from two use cases, and reports results to a RefreshCallback
 * or to the attached ViewManager. reload starts a card request when bannerName is non-empty, plus
 * a feed request. Both count down through shared IntRef and ObjectRef holders, and items is
 * replaced once all of them have answered. loadMore asks for the next page from the stored offset
 * and appends only feeds that are not already shown. The companion functions are the result
 * handlers; they receive the presenter as a parameter and write its private fields, while
 * onSaveInstanceState and restoreState carry the list through the State parcel with a time stamp
 * that decides whether the saved data is reused.
 */
package com.bralefen.staggeredfeed.sub.pk

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import com.bralefen.bean.feed.CardBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.staggeredfeed.StaggeredFeedPlugin
import kotlin.jvm.internal.Ref.IntRef
import kotlin.jvm.internal.Ref.ObjectRef

class PresenterImpl(
    private val pkCardUseCase: PKCardUseCase,
    private val pkUserCase: PKUseCase
) : Contract.Presenter {
    /**
     * Both flags are overwritten by every feed result, success or failure; card results leave them
     * alone.
     */
    private var hasMore: Boolean = false
    private var loadSuccess: Boolean = false

    private var rankName: String? = ""
    private var bannerName: String? = ""

    private var plugins: List<StaggeredFeedPlugin> = emptyList()
    /**
     * Shown list: at most one PKCard first, then PKFeedItem entries; reload replaces it and
     * loadMore appends to it.
     */
    private var items: List<PKItem> = emptyList()

    private var viewManager: Contract.ViewManager? = null
    /**
     * Paging cursor taken from the last successful feed result; loadMore and buildParams send it,
     * reload does not.
     */
    private var offset: String = ""

    /**
     * Snapshot of items and paging state kept in the saved-instance Bundle.
     */
    class State(val pkCard: PKCard?,
                val pkFeedList: List<PKFeedItem>,
                val offset: String,
                val more: Boolean,
                val success: Boolean): Parcelable {
        /**
         * Fields are written in the same order the Parcel constructor reads them; changing one
         * side without the other misreads every later field. Booleans travel as 1 or 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(pkCard, flags)
            parcel.writeTypedList(pkFeedList)
            parcel.writeString(offset)
            parcel.writeInt(if (more) 1 else 0)
            parcel.writeInt(if (success) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The list and offset are read with non-null assertions, so a parcel without them throws
         * here rather than giving an empty State.
         */
        constructor(parcel: Parcel):this(
            parcel.readParcelable<PKCard>(PKCard::class.java.classLoader),
            parcel.createTypedArrayList(PKFeedItem.CREATOR)!!,
            parcel.readString()!!,
            parcel.readInt() == 1,
            parcel.readInt() == 1
        )

        companion object CREATOR : Parcelable.Creator<State> {
            override fun createFromParcel(parcel: Parcel): State {
                return State(parcel)
            }

            override fun newArray(size: Int): Array<State?> {
                return arrayOfNulls(size)
            }
        }

    }

    companion object {
        private fun handleRefreshResult(
            impl: PresenterImpl,
            callback: RecyclerListViewWrapper.RefreshCallback<List<PKItem>, List<PKItem>>?,
            either: Either<Failure, PKFeedItemList>
        ) {
            // The left branch is the Failure and the right branch is the page; loadMore routes its
            // results through here.
            either.fold(
                {
                    onRefreshFailure(impl, callback, it)
                }, {
                    onRefreshSuccess(impl, callback, it)
                }
            )
        }

        private fun onRefreshFailure(
            impl: PresenterImpl,
            callback: RecyclerListViewWrapper.RefreshCallback<List<PKItem>, List<PKItem>>?,
            it: Failure
        ) {
            // A failed page ends paging: the callback gets no items and both flags false, while
            // items and offset stay as they were.
            impl.hasMore = false
            impl.loadSuccess = false
            callback?.onLoadMoreResult(null, false, false)
        }

        private fun onRefreshSuccess(
            impl: PresenterImpl,
            callback: RecyclerListViewWrapper.RefreshCallback<List<PKItem>, List<PKItem>>?,
            it: PKFeedItemList
        ) {
            // offset, hasMore and loadSuccess are set before filtering, so the callback sees the
            // new page's flags even when every feed turns out to be a duplicate.
            impl.offset = it.offset.toString()
            impl.hasMore = it.more
            impl.loadSuccess = true
            var newFeedList: List<PKFeedItem>? = null

            // Skip feeds that are already shown
            val existFeedIds = impl.items.mapNotNull { pkItem ->
                pkItem.takeIf { it is PKFeedItem }?.let { it as PKFeedItem }?.pk_id
            }.toHashSet()

            // Only feeds of PKFeedItem.type whose pk_id is not already shown survive. items gains
            // the same entries that the callback receives.
            it.feeds?.filter {
                !existFeedIds.contains(it.pk_id) && it.type == PKFeedItem.type
            }?.run {
                impl.items = impl.items + this
                newFeedList = this
            }
            // newFeedList stays null when the page has no feeds list, and is an empty list when
            // all feeds were filtered out. Example: shown ids {1,2} and page ids {2,3} means only
            // 3 is appended and passed on.
            callback?.onLoadMoreResult(newFeedList, impl.loadSuccess, impl.hasMore)
        }

        private fun handleLoadMoreResult(
            requestCount: IntRef,
            impl: PresenterImpl,
            notifyFunction: () -> (Unit),
            newFeedList: ObjectRef<List<PKFeedItem>?>,
            either: Either<Failure, PKFeedItemList>
        ) {
            // reload routes its feed result through here; each branch decrements the shared
            // counter before notifying.
            either.fold(
                {
                    onLoadMoreFailure(requestCount, impl, notifyFunction, it)
                }, {
                    onLoadMoreSuccess(requestCount, impl, notifyFunction, newFeedList, it)
                }
            )
        }

        private fun onLoadMoreSuccess(
            requestCount: IntRef,
            impl: PresenterImpl,
            notifyFunction: () -> (Unit),
            newFeedList: ObjectRef<List<PKFeedItem>?>,
            it: PKFeedItemList
        ) {
            // There is no duplicate filter here, because this page becomes the start of a fresh
            // list.
            requestCount.element--
            impl.offset = it.offset.toString()
            impl.hasMore = it.more
            impl.loadSuccess = true
            it.feeds?.filter {
                it.type == PKFeedItem.type
            }?.run {
                newFeedList.element = this
            }
            notifyFunction()
        }

        private fun onLoadMoreFailure(
            requestCount: IntRef,
            impl: PresenterImpl,
            notifyFunction: () -> (Unit),
            it: Failure
        ) {
            // The counter is decremented on failure too, so the combined result is still delivered
            // when this request fails.
            requestCount.element--
            impl.hasMore = false
            impl.loadSuccess = false
            notifyFunction()
        }

        // Delivers the combined result once all pending requests have finished
        private fun notifyWhenComplete(
            requestCount: IntRef,
            impl: PresenterImpl,
            newFeedList: ObjectRef<List<PKFeedItem>?>,
            callback: RecyclerListViewWrapper.RefreshCallback<List<PKItem>, List<PKItem>>?,
            newPKCard: ObjectRef<PKCard?>
        ) {
            // Only the last request to finish passes this check. Example: with a banner the count
            // starts at 2; the card answers (1, nothing happens), then the feed answers (0) and
            // the list is built.
            if (requestCount.element == 0) {
                impl.run {
                    val mixFeedList = mutableListOf<PKItem>().apply {
                        newPKCard.element?.let {
                            add(it)
                        }
                        newFeedList.element?.let {
                            addAll(it)
                        }
                    }
                    // items is replaced, not merged, so any earlier pages are dropped.
                    items = mixFeedList
                    // A card alone does not count as content: with no feeds the callback gets null
                    // even though items may hold the card. loadSuccess and hasMore come from the
                    // feed request only.
                    if (newFeedList.element?.isNotEmpty() == true) {
                        callback?.onRefreshResult(items, loadSuccess, hasMore)
                    } else {
                        callback?.onRefreshResult(null, loadSuccess, hasMore)
                    }
                }
            }
        }

        private fun handleCardResult(
            requestCount: IntRef,
            notifyFunction: () -> (Unit),
            newPKCard: ObjectRef<PKCard?>,
            either: Either<Failure, CardBean>
        ) {
            either.fold(
                {
                    onCardFailure(requestCount, notifyFunction, it)
                }, {
                    onCardSuccess(requestCount, newPKCard, notifyFunction, it)
                }
            )
        }

        private fun onCardFailure(
            requestCount: IntRef,
            notifyFunction: () -> (Unit),
            it: Failure
        ) {
            // A failed card request only counts down; newPKCard stays null and the list shows no
            // card.
            requestCount.element--
            notifyFunction()
        }

        private fun onCardSuccess(
            requestCount: IntRef,
            newPKCard: ObjectRef<PKCard?>,
            notifyFunction: () -> (Unit),
            cardBean: CardBean
        ) {
            requestCount.element--
            newPKCard.element = cardBean.cards?.takeIf { it.size > 0 }?.let {
                PKCard(it)
            }
            notifyFunction()
        }
    }

    override fun hasMore(): Boolean {
        return hasMore
    }

    /**
     * bannerName decides whether reload also fetches a card; rankName goes into every feed
     * request.
     */
    override fun setNames(rankName: String?, bannerName: String?) {
        this.rankName = rankName
        this.bannerName = bannerName
    }

    override fun setPlugins(plugins: List<StaggeredFeedPlugin>) {
        this.plugins = plugins
    }

    override fun restoreState(savedInstanceState: Bundle?, dataValidateTime: Long) {
        savedInstanceState?.let {
            val state = it.getParcelable<State>("pkpresenter_state_key")
            state?.let { savedState ->
                if (isSavedDataValid(savedInstanceState, dataValidateTime)) {
                    // Rebuilds the card-first order that onSaveInstanceState split into two
                    // fields.
                    items = mutableListOf<PKItem>().apply {
                        savedState.pkCard?.let {
                            add(it)
                        }
                        addAll(savedState.pkFeedList)
                    }
                    offset = savedState.offset
                    hasMore = savedState.more
                    loadSuccess = savedState.success
                    // Renders only if a view is already attached, so attachView must come before
                    // restoreState for the restored list to show.
                    viewManager?.renderItems(items, hasMore, loadSuccess)
                }
            }
        }
    }

    private fun isSavedDataValid(savedInstanceState: Bundle?, dataValidateTime: Long): Boolean {
        val saveTime = savedInstanceState?.run {
            getLong("key_save_data_timestamp", 0)
        } ?: 0L
        // Uses the boot-relative elapsed clock that onSaveInstanceState wrote. A missing stamp (0)
        // or a non-positive window rejects the data. Example: saved at 10,000 ms, now 50,000 ms,
        // window 60,000 ms gives an age of 40,000, which is below 60,000, so the data is valid.
        return saveTime != 0L && dataValidateTime > 0 && SystemClock.elapsedRealtime() - saveTime < dataValidateTime
    }

    override fun reload(
        callback: RecyclerListViewWrapper.RefreshCallback<List<PKItem>, List<PKItem>>?,
        isAuto: Boolean
    ) {
        // A null or empty bannerName skips the card request.
        val needLoadPKCard = bannerName?.isNotEmpty() == true
        // Number of requests still pending: the card request (if any) and the feed request
        val requestCount: IntRef = IntRef().apply {
            element = if (needLoadPKCard) 2 else 1
        }
        // Holders shared by the callbacks below; each callback writes its result here, and
        // notifyWhenComplete reads them when the count reaches zero.
        var newFeedList: ObjectRef<List<PKFeedItem>?> = ObjectRef<List<PKFeedItem>?>()
        val newPKCard: ObjectRef<PKCard?> = ObjectRef<PKCard?>()

        val notifyFunction = {
            notifyWhenComplete(requestCount, this, newFeedList, callback, newPKCard)
        }

        if (needLoadPKCard) {
            // The card request starts first, but the two requests may finish in either order; the
            // counter, not the call order, decides when to notify.
            pkCardUseCase.execute(PKCardUseCaseParams(bannerName), {
                handleCardResult(requestCount, notifyFunction, newPKCard, it)
            })
        }

        // Passes only rankName, while loadMore also passes the stored offset.
        pkUserCase.execute(PKUseCaseParams(rankName), {
            handleLoadMoreResult(requestCount, this, notifyFunction, newFeedList, it)
        })
    }

    override fun buildParams(): PKUseCaseParams {
        return PKUseCaseParams(rankName, offset)
    }

    override fun onResume() {
        // An empty list at resume means nothing was restored or loaded yet, so the loading state
        // is shown.
        if (items.isEmpty()) {
            setLoadingVisible(true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the first PKCard is kept; all PKFeedItem entries keep their order.
        outState.putParcelable("pkpresenter_state_key", State(
            items.filterIsInstance<PKCard>().firstOrNull(),
            items.filterIsInstance<PKFeedItem>(),
            offset,
            hasMore,
            loadSuccess
        ))
        // This stamp pairs with isSavedDataValid; without it, restored data is always rejected.
        outState.putLong("key_save_data_timestamp", SystemClock.elapsedRealtime())
    }

    override fun loadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<PKItem>, List<PKItem>>?) {
        // Continues from the stored offset, and onRefreshSuccess merges the result with duplicates
        // removed.
        pkUserCase.execute(PKUseCaseParams(rankName, offset), {
            handleRefreshResult(this, callback, it)
        })
    }

    fun setLoadingVisible(visible: Boolean) {
        if (visible) {
            viewManager?.setLoading(true)
        } else {
            viewManager?.hideLoading()
        }
    }

    override fun attachView(viewManager: Contract.ViewManager) {
        // The view learns of the presenter before the presenter stores the view.
        viewManager.attachPresenter(this)
        this.viewManager = viewManager
    }

}
