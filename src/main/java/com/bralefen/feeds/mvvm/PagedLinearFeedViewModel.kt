package com.bralefen.feeds.mvvm

import android.app.Application
import com.bralefen.kotlin.UseCase
import com.bralefen.main.feed.rlw.PageFailure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.PageModel
import com.bralefen.main.feed.rlw.RlwViewModel

/**
 * View model of a paged list that one [useCase] loads page by page. [refresh] asks for the first
 * page (offset null) and replaces the list; [loadMore] asks for the page after the last one, only
 * while the last page said more follow and no load is running, and adds its items. Each page goes
 * to [onPageLoaded] first and then to the screen as a [PageList]; a failure goes out as a
 * [PageFailure] and leaves the list as it was.
 */
abstract class PagedLinearFeedViewModel<T, M : PageModel<T>, P>(application: Application) :
    RlwViewModel<T>(application) {

    open val useCase: UseCase<M, P>? = null

    private var nextOffset: String? = null
    private var hasMore = true
    private var loading = false
    private var generation = 0

    /** The params that ask for the page at [offset] (null for the first page). */
    abstract fun createParam(offset: String?): P

    /** The list loaded so far. */
    fun currentItems(): List<T> = getItems()

    open fun onPageLoaded(model: M) {
        nextOffset = model.offset()
        hasMore = model.more
    }

    override fun refresh() {
        load(null, PageListType.REFRESH)
    }

    override fun loadMore() {
        if (!hasMore || loading) {
            return
        }
        load(nextOffset, PageListType.APPEND)
    }

    private fun load(offset: String?, type: PageListType) {
        val useCase = useCase ?: return
        val current = ++generation
        loading = true
        useCase.execute(createParam(offset)) { either ->
            if (current != generation) return@execute
            loading = false
            either.fold({ failure ->
                getPageFailure().value = PageFailure(type, failure)
            }, { model ->
                onPageLoaded(model)
                setItems(if (type == PageListType.REFRESH) model.items else getItems() + model.items)
                getPageList().value = PageList(model.items, model.more, type)
            })
        }
    }
}
