package com.bralefen.main.feed.rlw

import android.app.Application
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase

/**
 * View model of a paged list that the use case from [provideUseCase] loads page by page, with the
 * params that [buildParam] makes. [refresh] asks for the first page (offset null) and [loadMore]
 * for the page after the last one, only while the last page said more follow and no load is
 * running. Each answer goes through [onLoadResult]: a page replaces the list (refresh) or is added
 * to its end and goes to the screen as a [PageList]; a failure goes out as a [PageFailure] and
 * leaves the list as it was.
 */
abstract class PagedRlwViewModel<T, M : CommonPageModel<T>, P>(application: Application) :
    RlwViewModel<T>(application) {

    private var nextOffset: String? = null
    private var hasMore = true
    private var loading = false
    private var generation = 0

    abstract fun provideUseCase(): UseCase<M, P>?

    /** The params that ask for the page at [offset] (null for the first page). */
    abstract fun buildParam(offset: String?, loadMore: Boolean = false): P

    override fun refresh() {
        val useCase = provideUseCase() ?: return
        loading = true
        useCase.execute(buildParam(null)) { onLoadResult(it, PageListType.REFRESH) }
    }

    override fun loadMore() {
        if (!hasMore || loading) {
            return
        }
        val useCase = provideUseCase() ?: return
        loading = true
        val gen = generation
        useCase.execute(buildParam(nextOffset, true)) { if (gen == generation) onLoadResult(it, PageListType.APPEND) }
    }

    protected fun onLoadResult(result: Either<Failure, M>, type: PageListType) {
        loading = false
        result.fold({ failure ->
            getPageFailure().value = PageFailure(type, failure)
        }, { model ->
            // A new first page (subclasses' refreshes come here too) makes a next page still on
            // its way stale: its answer is dropped.
            if (type == PageListType.REFRESH) generation++
            nextOffset = model.offset
            hasMore = model.more
            val items = model.getItems()
            setItems(if (type == PageListType.APPEND) getItems() + items else items)
            getPageList().value = PageList(items, model.more, type)
        })
    }
}
