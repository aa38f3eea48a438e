/*
 * Shows a grid of feeds inside a RecyclerListViewWrapper and gets its pages from
 * MyWatchedDynamicViewModel through refreshListener. initView builds the adapter, the grid and the
 * wrapper, and it runs before the first refresh is launched in onViewCreated. When a refresh
 * reports an empty result, the list is hidden and the empty view is shown. The fragment registers
 * on the shared EventBus in onCreate and unregisters in onDestroy, and in between it updates the
 * like state of matching items when PraiseClickEvent is posted.
 */
package com.bralefen.profile.watchhistory.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.compose.runtime.internal.StabilityInferred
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
import com.bralefen.kotlin.fragment.viewModelFactory
import com.bralefen.kotlin.fragment.viewModelParam
import com.bralefen.main.CommonClickFilter
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.linear.LinearFeedListenerImpl
import com.bralefen.manager.EventBusManager
import com.bralefen.profile.watchhistory.DynamicItemDecoration
import com.bralefen.profile.watchhistory.adapter.MyLikeDynamicAdapter
import com.bralefen.profile.watchhistory.event.PraiseClickEvent
import com.bralefen.profile.watchhistory.helper.WatchedDynamicManager
import com.bralefen.profile.watchhistory.viewmodel.MyWatchedDynamicViewModel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@StabilityInferred(parameters = 0)
class MyWatchedDynamicFragment : BaseFragment(), RefreshTopLayout,HasDefaultViewModelProviderFactory {

    /**
     * viewModels() builds the view model with defaultViewModelProviderFactory below, so it
     * receives this fragment's viewModelParam().
     */
    private val viewModel: MyWatchedDynamicViewModel by viewModels()

    /**
     * Stays null until initView runs, so the refresh callback and showEmpty use safe calls and
     * change nothing before the view exists.
     */
    private var listWrapper: RecyclerListViewWrapper<FocusData,FocusData>?=null

    private var emptyView:RelativeLayout?=null

    private var adapter:MyLikeDynamicAdapter?=null

    /**
     * The getter makes a new factory on each read, and that factory constructs
     * MyWatchedDynamicViewModel from viewModelParam().
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = viewModelFactory(this, MyWatchedDynamicViewModel::class.java) { MyWatchedDynamicViewModel(this.viewModelParam())}

    private fun initView(view: View){
        val feedListener = object :LinearFeedListenerImpl(){
            override fun onItemLongClick(
                focusData: BaseFocusFeed?,
                viewClicked: View?
            ): Boolean {
                return super.onItemLongClick(focusData, viewClicked)
            }

            // Opens the tapped feed together with the adapter's current list, run through
            // prepareFeeds. If the adapter is null, an empty list is passed instead.
            override fun onItemClick(baseFeed: BaseFocusFeed?) {
                baseFeed?.let {
                    CommonClickFilter.openFeed(requireContext(), "", CommonClickFilter.prepareFeeds(adapter?.feeds?: emptyList()),baseFeed)
                }
            }

        }
        emptyView = view.findViewById(R.id.pe)
        val wrapper = view.findViewById<RecyclerListViewWrapper<FocusData, FocusData>>(R.id.zR)!!
        adapter = MyLikeDynamicAdapter(wrapper,requireContext(), feedListener)
        adapter?.setTipText("仅显示最近90天看过的动态")
        // The grid has spanCount columns, and a SpanLookup built with the same count decides how
        // many columns each position takes.
        val gridLayoutManager: GridLayoutManager = wrapper.CleverLoadingGridManager(requireContext(), spanCount, wrapper.getRecyclerView())
        gridLayoutManager.setSpanSizeLookup(adapter?.SpanLookup(spanCount))
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
            }
        })
        // refreshListener is a property set when the fragment is constructed, so it is not null
        // when it is handed to setup here.
        wrapper.setup(
            gridLayoutManager,
            adapter,
            refreshListener,
            DynamicItemDecoration()
        )
        listWrapper = wrapper
    }

    private val refreshListener = object : RecyclerListViewWrapper.RefreshListener<FocusData, FocusData> {
        override fun onRefresh(
            freshCB: RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData>,
            isManual: Boolean
        ) {
            // The lambda gets a Boolean. For example, true sets emptyView to VISIBLE and the list
            // to GONE, then returns early, while false reverses both.
            viewModel.refresh(freshCB){
                if(it){
                    emptyView?.visibility = View.VISIBLE
                    listWrapper?.visibility = View.GONE
                    return@refresh
                }
                emptyView?.visibility = View.GONE
                listWrapper?.visibility = View.VISIBLE
            }
        }

        // Loading more pages is left entirely to the view model, which reports back through the
        // wrapper's callback.
        override fun onLoadMore(loadMoreCB: RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData>) {
            viewModel.loadMore(loadMoreCB)
        }
    }

    override fun onRefreshTop() {
        // Nothing to refresh at the top of this list.
    }

    /**
     * Clears the WatchedDynamicManager singleton before switching to the empty view.
     */
    fun showEmpty(){
        WatchedDynamicManager.getInstance().clear()
        emptyView?.visibility = View.VISIBLE
        listWrapper?.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The isRegistered check keeps a second register call from reaching EventBus, which throws
        // if a subscriber registers twice.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.r6, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        // The coroutine is bound to the view lifecycle, so it stops when the view is destroyed.
        // Each time that lifecycle reaches CREATED, listWrapper.refresh() runs, and this ends up
        // in refreshListener.onRefresh.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED){
                listWrapper?.refresh()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
    }

    /**
     * Runs on the main thread so it can change adapter items. It updates the first feed whose
     * relateid equals clickSource and returns if no feed matches. For example, praised true with 5
     * praises gives favorited true and 6 praises. Any other value gives 4. notifyItemChanged
     * redraws only that position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: PraiseClickEvent) {
        val beanTmp = adapter?.feeds as? MutableList<BaseFeed> ?: return
        
        val pos = beanTmp.indexOfFirst { it.relateid == bean.clickSource }
        if (pos == -1) return
        
        val feed = beanTmp[pos]
        if (feed is BaseFocusFeed) {
            // Comparing to true means a null praised counts as not praised and lowers the count.
            val favorited = bean.praised == true
            feed.favorited = favorited
            if (favorited) {
                feed.praises += 1
            } else {
                feed.praises -= 1
            }
            adapter?.notifyItemChanged(pos)
        }
    }


    companion object {
        // 每行数
        private const val spanCount = 3


        fun newInstance():  MyWatchedDynamicFragment {
            return MyWatchedDynamicFragment()
        }
    }
}
