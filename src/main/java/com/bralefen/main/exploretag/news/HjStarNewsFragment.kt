/*
 * Shows a paged news list inside a RecyclerListViewWrapper, backed by HjStarNewsViewModel.
 * Pull-to-refresh and load-more requests from the wrapper go to the view model. The fragment then
 * collects the view model's list and failure flows and hands each result back to the matching
 * wrapper completion call by page type. Between onCreate and onDestroy it is registered on the
 * EventBus, so certain user events and cloud-control changes trigger a refresh. The wrapper,
 * layout manager and adapter are created in setupList from onViewCreated and cleared in
 * onDestroyView.
 */
package com.bralefen.main.exploretag.news

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.cloudcontrol.info.CloudControlState
import com.bralefen.expansionwall.interfaces.RefreshTopLayout
import com.bralefen.home.channels.hot.StaggeredLiveAutoPlayController
import com.bralefen.immerse.MarginWindowInsets
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.kotlin.fragment.viewModelArgs
import com.bralefen.main.TabFragListener
import com.bralefen.main.exploretag.feeds.container.NewItem
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.manager.EventBusManager
import com.bralefen.push.bean.PushNewUserWatchLiveBean
import com.bralefen.staggeredfeed.R as StaggeredFeedR
import com.bralefen.user.bean.UserBean
import com.bralefen.utils.JumpUtils

import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HjStarNewsFragment : BaseFragment(), RefreshTopLayout, HasDefaultViewModelProviderFactory,
    TabFragListener {

    companion object;

    private val tag = HjStarNewsFragment::class.java.simpleName
    private var adapter: HjStarNewsAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Readable from outside but set only by setupList, and null again after onDestroyView, so
     * every use goes through a safe call.
     */
    var wrapper: RecyclerListViewWrapper<List<NewItem>, List<NewItem>>? = null
        private set

    /**
     * The viewModels delegate picks up defaultViewModelProviderFactory below, so the view model is
     * built with this fragment's viewModelArgs().
     */
    private val viewModel by viewModels<HjStarNewsViewModel>()

    /**
     * Built on first access. The lambda lets the controller ask whether the fragment is at least
     * RESUMED before it plays anything.
     */
    private val autoPlayController by lazy {
        StaggeredLiveAutoPlayController(requireContext()) {
            lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        }
    }

    /**
     * The callbacks passed in are not used; results reach the wrapper through the flows collected
     * in onViewCreated instead.
     */
    private val refreshListener =
        object : RecyclerListViewWrapper.RefreshListener<List<NewItem>, List<NewItem>> {
            override fun onRefresh(callback: RecyclerListViewWrapper.RefreshCallback<List<NewItem>, List<NewItem>>?, isAuto: Boolean) {
                viewModel.refresh()
            }

            override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<NewItem>, List<NewItem>>?) {
                viewModel.loadMore()
            }
        }

    override fun onRefreshTop() {
    }

    /**
     * The flag is not read. Jumping to position 0 with offset 0 before refreshing puts the list at
     * its top when the new first page arrives.
     */
    override fun scrollToTopAndRefresh(flag: Boolean) {
        if (isAdded) {
            layoutManager?.scrollToPositionWithOffset(0, 0)
            wrapper?.refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The isRegistered check keeps a second register call for the same subscriber from
        // reaching EventBus, which rejects duplicates.
        if (!EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.register(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_hj_star_news_fragment, container, false)
        return view
    }

    /**
     * Releases the player and drops the EventBus subscription that onCreate added, so events stop
     * reaching a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        autoPlayController.release()
        if (EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.unregister(this)
        }
    }

    /**
     * The fragment can outlive its view, so references into the old view hierarchy are dropped
     * here; a later setupList recreates them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        wrapper = null
        layoutManager = null
        adapter = null
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: UserBean) {
        // Only type 1 or 15 triggers a reload; any other type is ignored.
        val b = bean.type == 1 || bean.type == 15
        if (b) {
            viewModel.refresh()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: PushNewUserWatchLiveBean) {
        isAdded
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupList(view)
        // Runs while the view lifecycle is at least CREATED and is cancelled with the view.
        // REFRESH replaces the list and APPEND adds a page, each passing the flow's hasMore.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.getListFlow().collect {
                    when (it.type) {
                        PageListType.REFRESH -> {
                            wrapper?.refreshComplete(it.data, true, it.hasMore)
                        }
                        PageListType.APPEND -> {
                            wrapper?.loadMoreComplete(it.data, true, it.hasMore)
                        }
                        else -> {}
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // A failure ends the matching spinner with null data, false for success and false
                // for hasMore; DIFF failures change nothing.
                viewModel.getFailureFlow().collect {
                    when (it.type) {
                        PageListType.REFRESH -> {
                            wrapper?.refreshComplete(null, false, false)
                        }
                        PageListType.APPEND -> {
                            wrapper?.loadMoreComplete(null, false, false)
                        }
                        PageListType.DIFF -> {}
                    }
                }
            }
        }

        // Observes the view lifecycle, so auto-play pauses whenever the view leaves the resumed
        // state.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { source, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> {
                    autoPlayController.pause()
                }
                else -> {}
            }
        })

        // The block does not suspend, so it runs once each time the view reaches RESUMED and is
        // rerun on every later resume.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                wrapper?.onPageResumed(false)
            }
        }
    }

    private fun finishActivity(it: View) {
        requireActivity().finish()
    }

    private fun openH5Url(it: String) {
        JumpUtils.H5Inner.url(it).start(requireContext())
    }

    /**
     * Wires the back button, builds the layout manager and adapter, attaches them to the wrapper,
     * and only then publishes the wrapper to the field.
     */
    fun setupList(view: View) {
        val back = view.findViewById<ImageView>(R.id.iv_back)
        ViewCompat.setOnApplyWindowInsetsListener(back, MarginWindowInsets(0))
        back.setOnClickListener {
            finishActivity(it)
        }
        val wrapper =
            view.findViewById<RecyclerListViewWrapper<List<NewItem>, List<NewItem>>>(StaggeredFeedR.id.recycler_wrapper)
        // The layout manager is an inner class of the wrapper, so it needs a wrapper instance to
        // be created.
        val layoutManager = wrapper.CleverLoadingLinearLayoutManager(requireContext()).also {
            this.layoutManager = it
        }
        wrapper.refreshView.setBackground(null)
        // Item clicks reach openH5Url through the function reference, which opens the given URL in
        // the in-app H5 page.
        val adapter = HjStarNewsAdapter(
            wrapper, wrapper.context, ::openH5Url
        ).also { this.adapter = it }
        // With clipToPadding off, items scroll into the RecyclerView's padding instead of being
        // cut off at its edge.
        wrapper.recyclerView?.clipToPadding = false
        wrapper.setup(layoutManager, adapter, refreshListener, SpacingDecorate())

        this.wrapper = wrapper
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(config: CloudControlState) {
        // A refresh happens only when the cloud-control state reports a change and the fragment is
        // attached.
        if (config.changed && isAdded) {
            wrapper?.refresh()
        }
    }

    /**
     * Leaves outRect untouched, so items get no extra offsets.
     */
    class SpacingDecorate : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
        }
    }

    /**
     * A Parcelable, generated by Parcelize, that holds a single Long.
     */
    @Parcelize
    data class SavedState(val saveTime: Long) : Parcelable

    override fun onTabLeave() {
    }

    /**
     * Supplies the factory that the viewModels delegate uses, so HjStarNewsViewModel is
     * constructed with the fragment's view-model arguments.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() =
            createViewModelFactory(HjStarNewsViewModel::class.java) {
                HjStarNewsViewModel(viewModelArgs())
            }
}
