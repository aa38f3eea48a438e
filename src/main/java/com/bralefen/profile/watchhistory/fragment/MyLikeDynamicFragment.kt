/*
 * Shows a three-column grid of FocusData feeds inside a RecyclerListViewWrapper, with the view
 * model doing all paging through the wrapper's refresh and load-more callbacks. The order is
 * fixed: onCreate registers the fragment on the event bus, onViewCreated builds the adapter and
 * grid in initView, and then it starts the first refresh. The adapter and wrapper fields are set
 * only by initView. Both item clicks and the praise-event handler read the adapter's feed list, so
 * they do nothing useful before the view exists.
 */
package com.bralefen.profile.watchhistory.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.expansionwall.interfaces.RefreshTopLayout
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.kotlin.fragment.viewModelArgument
import com.bralefen.main.CommonClickFilter
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.linear.LinearFeedListenerImpl
import com.bralefen.manager.EventBusManager
import com.bralefen.profile.watchhistory.DynamicItemDecoration
import com.bralefen.profile.watchhistory.adapter.MyLikeDynamicAdapter
import com.bralefen.profile.watchhistory.event.PraiseClickEvent
import com.bralefen.profile.watchhistory.viewmodel.MyLikeDynamicViewModel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyLikeDynamicFragment : BaseFragment(), RefreshTopLayout, HasDefaultViewModelProviderFactory {

    /**
     * viewModels() takes its factory from defaultViewModelProviderFactory below, so the view model
     * is built with the argument returned by viewModelArgument(this).
     */
    private val viewModel:MyLikeDynamicViewModel by viewModels()

    /**
     * Stays null until initView runs; onViewCreated reads it through a safe call.
     */
    private var recyclerWrapper: RecyclerListViewWrapper<FocusData,FocusData>? = null
    private var adapter:MyLikeDynamicAdapter? = null


    private fun initView(v: View){
        val onClickListener = object : LinearFeedListenerImpl() {
            override fun onItemClick(v: BaseFocusFeed?) {
                if (v != null) {
                    // If the adapter is not built yet, an empty list is used. The full list goes
                    // through CommonClickFilter.prepareFeeds and is opened together with the
                    // clicked item.
                    val feeds: List<BaseFeed> = adapter?.feeds ?: emptyList()
                    val uniqueFeeds = CommonClickFilter.prepareFeeds(feeds)
                    CommonClickFilter.openFeed(requireContext(), "", uniqueFeeds, v)
                }

            }

            override fun onItemLongClick(v: BaseFocusFeed?, rootView: View?): Boolean {
                return super.onItemLongClick(v, rootView)
            }

        }
        val w:RecyclerListViewWrapper<FocusData,FocusData> = v.findViewById(R.id.recycler_view_wrapper)
        adapter = MyLikeDynamicAdapter(
            w,
            requireContext(), onClickListener
        )

        // The span count of 3 must match the value passed to SpanLookup(3) on the next line, or
        // item span sizes would not fit the grid.
        val gridLayoutManager: GridLayoutManager = w.CleverLoadingGridManager(requireContext(), 3, w.getRecyclerView())
        gridLayoutManager.spanSizeLookup = adapter?.SpanLookup(3)

        w.setup(gridLayoutManager,adapter,refreshListener,DynamicItemDecoration())
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()

            }
        })
        recyclerWrapper = w
    }

    /**
     * Passes each wrapper callback straight to the view model, which then reports refresh or
     * load-more results back through that same callback.
     */
    private val refreshListener = object : RecyclerListViewWrapper.RefreshListener<FocusData, FocusData> {
        override fun onRefresh(
            callback: RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData>,
            refresh: Boolean
        ) {
            viewModel.refresh(callback)
        }

        override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData>) {
            viewModel.loadMore(callback)
        }
    }

    companion object {
        fun newInstance() = MyLikeDynamicFragment()
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(this, MyLikeDynamicViewModel::class.java) {
            MyLikeDynamicViewModel(viewModelArgument(this))
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checks first, so a second pass through onCreate does not register the same subscriber
        // twice. Registration lasts until onDestroy, so events can also arrive while no view
        // exists.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_like_dynamic, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
    }

    /**
     * Keeps the list in line with praise changes made elsewhere. It finds the first feed whose
     * relateid equals clickSource, then updates that feed's favorited flag and praise count. For
     * example, with praises at 5, praised == true gives favorited true and 6 praises. A praised
     * value of false or null gives favorited false and 4 praises.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(clickEvent: PraiseClickEvent) {
        //同步点赞状态到列表
        val feeds = adapter?.feeds as? MutableList<BaseFeed>
        // Returns early when the adapter is absent, its feeds are not a MutableList<BaseFeed>, or
        // the list is empty.
        if (feeds.isNullOrEmpty()) return
        val findClickIndex = feeds.indexOfFirst { it.relateid ==  clickEvent.clickSource}
        if (findClickIndex != -1) {
            if (feeds[findClickIndex] is BaseFocusFeed) {
                val feed = feeds[findClickIndex] as BaseFocusFeed
                feed.favorited = clickEvent.praised == true
                if (clickEvent.praised == true) {
                    ++feed.praises
                } else {
                    --feed.praises
                }
                // Only the changed position is rebound, so the rest of the grid stays as it is.
                adapter?.notifyItemChanged(findClickIndex)
            }
        }
    }


    override fun onRefreshTop() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        // Bound to the view lifecycle, so the first load through the wrapper starts once the view
        // reaches CREATED and is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED){
                recyclerWrapper?.refresh()
            }
        }
    }
}
