package com.bralefen.main.feed.rlw

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseFragment
import com.bralefen.main.feed.RecyclerListViewWrapper

/**
 * A list screen on a [RlwViewModel]: its [RecyclerListViewWrapper] asks the view model for the
 * first page ([RlwViewModel.refresh]) and the next ones ([RlwViewModel.loadMore]); each page that
 * the model hands out goes into the adapter, each failure shows the list's error (or the footer's
 * retry). The subclass makes the view model, adapter, layout manager and row spacing; its own
 * layout (if it overrides onCreateView) holds the wrapper anywhere in its tree.
 */
abstract class MvvmRlwFragment<T, A : RecyclerListViewWrapper.RefreshAdapter<List<T>, List<T>>,
        L : RecyclerView.LayoutManager, VM : RlwViewModel<T>> : BaseFragment() {

    protected lateinit var mListViewWrapper: RecyclerListViewWrapper<List<T>, List<T>>
    protected lateinit var mLayoutManager: L
    protected lateinit var mAdapter: A
    private var model: VM? = null

    protected val viewModel: VM
        @JvmName("requireViewModel") get() = model ?: createViewModel().also { model = it }

    abstract fun createViewModel(): VM

    abstract fun createAdapter(): A

    abstract fun createLayoutManager(): L

    open fun createItemDecoration(): RecyclerView.ItemDecoration? = null

    open fun setupRecyclerView(recyclerView: RecyclerView) {
    }

    fun getViewModel(): VM = viewModel

    fun getListWrapper(): RecyclerListViewWrapper<List<T>, List<T>> = mListViewWrapper

    fun getLayoutManager(): L = mLayoutManager

    fun getAdapter(): A = mAdapter

    /** Back to the first row, then the first page again. */
    open fun reload() {
        if (isAdded) {
            mLayoutManager.scrollToPosition(0)
            mListViewWrapper.refresh()
        }
    }

    open fun refreshList(isPrimary: Boolean) {
        reload()
    }

    /** A blocked page (cloud control) shows no rows and takes no refresh. */
    fun updateBlockModel(blocked: Boolean) {
        if (!::mListViewWrapper.isInitialized) return
        mListViewWrapper.setRefreshEnabled(!blocked)
        mListViewWrapper.visibility = if (blocked) View.GONE else View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return RecyclerListViewWrapper<List<T>, List<T>>(inflater.context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mListViewWrapper = findWrapper(view) ?: throw IllegalStateException("no RecyclerListViewWrapper in the layout")
        mLayoutManager = createLayoutManager()
        mAdapter = createAdapter()
        mListViewWrapper.setup(mLayoutManager, mAdapter, object : RecyclerListViewWrapper.RefreshListener<List<T>, List<T>> {
            override fun onRefresh(callback: RecyclerListViewWrapper.RefreshCallback<List<T>, List<T>>, fromCache: Boolean) {
                viewModel.refresh()
            }

            override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<T>, List<T>>) {
                viewModel.loadMore()
            }
        }, createItemDecoration())
        setupRecyclerView(mListViewWrapper.recyclerView)
        viewModel.getPageList().observe(viewLifecycleOwner) { page ->
            if (page.type == PageListType.APPEND) {
                mListViewWrapper.loadMoreComplete(page.data ?: emptyList(), true, page.hasMore)
            } else {
                mListViewWrapper.refreshComplete(viewModel.getItems(), true, page.hasMore)
            }
        }
        viewModel.getPageFailure().observe(viewLifecycleOwner) { failure ->
            if (failure.type == PageListType.APPEND) {
                mListViewWrapper.loadMoreComplete(null, false, true)
            } else {
                mListViewWrapper.refreshComplete(null, false, false)
            }
        }
        mListViewWrapper.refresh()
    }

    @Suppress("UNCHECKED_CAST")
    private fun findWrapper(view: View): RecyclerListViewWrapper<List<T>, List<T>>? {
        if (view is RecyclerListViewWrapper<*, *>) return view as RecyclerListViewWrapper<List<T>, List<T>>
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findWrapper(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }
}
