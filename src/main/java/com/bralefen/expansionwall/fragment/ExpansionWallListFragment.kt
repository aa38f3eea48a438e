/*
 * Shows a vertical list of expansion-wall items in a RecyclerListViewWrapper, with a top area,
 * loading and tip overlays, and a compose view. Pull-to-refresh, load-more, onRefreshTop and
 * EventBus events ask ExpansionWallViewModel for data, and coroutines started in onViewCreated
 * collect its results. Saving is split: the Bundle holds only a timestamp, while the view model's
 * restore object goes to the nearest StateHolder. On recreation, readSavedRestore accepts the
 * restore object only if it is younger than dataValidateTime, and applySavedState then pushes it
 * into the view model, adapter and wrapper. Scroll events switch the overlays and are forwarded to
 * every plugin.
 */
package com.bralefen.expansionwall.fragment

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.cloudcontrol.info.CloudControlState
import com.bralefen.expansionwall.adapter.ExpansionWallListAdapter
import com.bralefen.expansionwall.entity.ExpansionWallItem
import com.bralefen.expansionwall.interfaces.RefreshTopLayout
import com.bralefen.expansionwall.viewmodel.ExpansionWallRestore
import com.bralefen.expansionwall.viewmodel.ExpansionWallViewModel
import com.bralefen.home.channels.hot.StaggeredLiveAutoPlayController
import com.bralefen.home.channels.hot.ViewAppearListener
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.kotlin.fragment.viewModelArgument
import com.bralefen.main.TabFragListener
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.manager.EventBusManager
import com.bralefen.push.bean.PushNewUserWatchLiveBean
import com.bralefen.resources.utils.Resource
import com.bralefen.staggeredfeed.StaggeredFeedPlugin
import com.bralefen.staggeredfeed.sub.FragmentShowListener
import com.bralefen.user.bean.UserBean
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ExpansionWallListFragment : BaseFragment(),
    RefreshTopLayout,
    FragmentShowListener,
    HasDefaultViewModelProviderFactory,
    TabFragListener {

    companion object {

        /**
         * The default dataValidateTime of 30 * 1000 gives 30 seconds, since isDataValid compares
         * it with a currentTimeMillis difference. These keys must match the ones read in onCreate.
         */
        fun newInstance(dataValidateTime: Long = 30 * 1000, isShow: Boolean = false): ExpansionWallListFragment {
            return ExpansionWallListFragment().apply {
                arguments = Bundle().apply {
                    putLong("key_data_validate_time", dataValidateTime)
                    putBoolean("key_show", isShow)
                }
            }
        }
    }

    /**
     * The restore object is not put into the Bundle. It is stored and looked up here under
     * stateKey, and findStateHolder finds the holder.
     */
    interface StateHolder {
        fun put(key: String, restore: ExpansionWallRestore)
        fun get(key: String): ExpansionWallRestore?
    }

    internal var backIcon: ImageView? = null
    internal var topImage: ImageView? = null
    internal var actionButton: Button? = null
    private var explainIcon: ImageView? = null
    internal var loadingLayout: RelativeLayout? = null
    internal var composeView: ComposeView? = null
    internal var tipLayout: RelativeLayout? = null
    /**
     * resetState clears both of these together with isRestored.
     */
    internal var pendingPosition: Int? = null
    internal var pendingOffset: Int? = null
    /**
     * Chooses the overlay in exposureScrollListener: with true the tip layout is shown, with false
     * the loading layout is shown when scrolling stops.
     */
    internal var isRestored: Boolean = false
    /**
     * In milliseconds. When the argument is missing it is 0, so any elapsed time of 0 or more
     * fails isDataValid and no saved state is reused.
     */
    private var dataValidateTime: Long = 0L
    private var isShown: Boolean = false
    private var adapter: ExpansionWallListAdapter? = null
    internal var listWrapper: RecyclerListViewWrapper<List<ExpansionWallItem>, List<ExpansionWallItem>>? = null

    private val tag = ExpansionWallListFragment::class.java.simpleName

    private val stateKey = "EXPANSION_WALL"

    private var plugins: List<StaggeredFeedPlugin> = emptyList()

    /**
     * When a drag starts, the compose view and loading layout are hidden and tip clicks are
     * disabled. The tip stays visible only when isRestored is true. At idle the matching overlay
     * comes back and tip clicks are enabled again. Other states, such as settling, change no
     * views, but plugins still receive every state.
     */
    private val exposureScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    tipLayout?.isEnabled = false
                    composeView?.visibility = View.GONE
                    loadingLayout?.visibility = View.GONE
                    if (isRestored) {
                        tipLayout?.visibility = View.VISIBLE
                    } else {
                        tipLayout?.visibility = View.GONE
                    }
                }

                RecyclerView.SCROLL_STATE_IDLE -> {
                    if (isRestored) {
                        tipLayout?.visibility = View.VISIBLE
                    } else {
                        loadingLayout?.visibility = View.VISIBLE
                    }
                    tipLayout?.isEnabled = true
                }
            }
            plugins.forEach {
                it.onScrollStateChanged(recyclerView, newState)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            plugins.forEach {
                it.onScrolled(recyclerView, dx, dy)
            }
        }


    }

    /**
     * Created anew for each view in setupRecyclerView, while the fragment is added.
     */
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * saveTime is a System.currentTimeMillis value that isDataValid compares with the current
     * time.
     */
    @Parcelize
    data class SavedState(val saveTime: Long) : Parcelable

    /**
     * Lazy, so the listener gets the fully built fragment. It is first created when
     * setupRecyclerView builds the adapter.
     */
    internal val clickListener by lazy {
        ExpansionWallItemViewClickListener(this)
    }

    class SpacingDecorate : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Adds 8dp below every item, the last one included. Only the bottom offset is set, so
            // the other sides stay 0.
            outRect.bottom = Resource.dpToPx(8)
        }
    }

    private val refreshListener = object :
        RecyclerListViewWrapper.RefreshListener<List<ExpansionWallItem>, List<ExpansionWallItem>> {
        // Hides the loading layout, then hands the refresh to the view model. Manual and automatic
        // refreshes (isAuto) take the same path.
        override fun onRefresh(
            callback: RecyclerListViewWrapper.RefreshCallback<List<ExpansionWallItem>, List<ExpansionWallItem>>,
            isAuto: Boolean
        ) {
            loadingLayout?.visibility = View.GONE
            viewModel.refresh()
        }

        override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<ExpansionWallItem>, List<ExpansionWallItem>>) {
            viewModel.loadMore()
        }

    }

    /**
     * viewModels() falls back to defaultViewModelProviderFactory, so the override below builds
     * this instance.
     */
    internal val viewModel: ExpansionWallViewModel by viewModels()

    private val viewAppearListener = object : ViewAppearListener {

        // Maps the adapter position to a holder. It returns without notifying plugins when the
        // list is not set up yet, when no holder is laid out at that position, or when the holder
        // is not a FeedViewHolder.
        override fun onViewAppear(position: Int) {
            val recyclerView = this@ExpansionWallListFragment.listWrapper?.getRecyclerView() ?: return
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(position) as? FeedViewHolder ?: return
            plugins.forEach {
                it.onHolderAppear(viewHolder)
            }
        }

        override fun onViewDisappear(position: Int) {
            val recyclerView = this@ExpansionWallListFragment.listWrapper?.getRecyclerView() ?: return
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(position) as? FeedViewHolder ?: return
            plugins.forEach {
                it.onHolderDisappear(viewHolder)
            }
        }
    }


    /**
     * Lazy with requireContext(), so the first access must happen while the fragment is attached.
     * setupRecyclerView makes that first access. The lambda reports whether the fragment's
     * lifecycle is at least RESUMED.
     */
    private val autoPlayController by lazy {
        StaggeredLiveAutoPlayController(requireContext()) {
            isFragmentResumed()
        }
    }


    /**
     * Any view-model lookup on this fragment without an explicit factory goes through this
     * factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(ExpansionWallViewModel::class.java) {
            ExpansionWallViewModel(viewModelArgument())
        }

    private fun isFragmentResumed(): Boolean {
        return lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    /**
     * Returns null when the page list has no previous list or no data, because then there are two
     * lists to compare only in name.
     */
    internal fun createDiffCallback(
        pageList: PageList<ExpansionWallItem>
    ): DiffUtil.Callback? {
        val oldList = pageList.oldList ?: return null

        val newList = pageList.data ?: return null

        return ExpansionWallDiffCallback(oldList, newList)
    }
    /**
     * 恢复状态
     */
    private fun readSavedRestore(savedInstanceState: Bundle?): ExpansionWallRestore? {
        // Three checks come before the holder lookup: a Bundle exists, it holds a SavedState, and
        // that state is still fresh. Failing any one of them returns null, and nothing is
        // restored.
        if (savedInstanceState == null) {
            return null
        }
        val savedState = BundleCompat.getParcelable(
            savedInstanceState,
            "key_sub_expansion_wall_state",
            SavedState::class.java
        ) ?: return null
        if (!isDataValid(savedState.saveTime)) {
            return null
        }
        val holder = findStateHolder()
        return holder?.get(stateKey)
    }


    private fun isDataValid(saveTime: Long): Boolean {
        // Example with dataValidateTime 30000 and saveTime 100000: a read at 125000 gives 25000 <
        // 30000, so the data is valid. A read at 131000 gives 31000, so it is not.
        return System.currentTimeMillis() - saveTime < dataValidateTime
    }

    // Nearest parent fragment implementing StateHolder, else the activity if it does.
    private fun findStateHolder(): StateHolder? {
        var parent: Fragment? = parentFragment
        while (parent != null && parent !is StateHolder) {
            parent = parent.parentFragment
        }
        return parent as? StateHolder ?: (activity as? StateHolder)
    }

    /**
     * Called when a type 1 or 15 UserBean arrives, just before the view model refreshes.
     */
    internal fun resetState() {
        isRestored = false
        pendingPosition = null
        pendingOffset = null

    }

    /**
     * The view model is restored first, then the adapter gets the cached feeds. The wrapper gets
     * view state 2 for an empty list and 1 otherwise, and hasMore comes from the cached flag so
     * load-more can continue. The adapter and wrapper are null-safe here, so this has visible
     * effect only after setupRecyclerView.
     */
    internal fun applySavedState(saveState: ExpansionWallRestore) {
        viewModel.restoreState(saveState)
        val list  = saveState.feeds
        adapter?.updateItems(list, saveState.more, true)
        listWrapper?.let {
            it.setViewState(if (list.isEmpty()) 2 else 1)
            it.hasMore = saveState.more
            it.restored = true
        }

    }

    private fun restoreState(savedInstanceState: Bundle?) {
        val saveState = readSavedRestore(savedInstanceState) ?: return
        applySavedState(saveState)
    }

    /**
     * Both collectors run as separate children in the fragment's lifecycleScope, not the view's,
     * so they stay active until the fragment is destroyed. onViewCreated calls this every time a
     * view is created.
     */
    private fun updateTopLayout() {
        lifecycleScope.launch {
            launch {
                observeTopLayout()
            }
            launch {
                observeDeleteResult()
            }
        }

    }

    /**
     * Must run before the list is set up and scrolling starts, because the scroll listener reads
     * these view fields. A tip tap swaps the tip for the compose view.
     */
    private fun initView(view: View) {
        backIcon = view.findViewById(R.id.back_icon)
        topImage = view.findViewById(R.id.top_image)
        actionButton = view.findViewById(R.id.action_button)
        explainIcon = view.findViewById(R.id.explain_icon)
        explainIcon?.setOnClickListener {
            showExplainDialog(it)
        }
        loadingLayout = view.findViewById(R.id.loading_layout)
        tipLayout = view.findViewById(R.id.tip_layout)
        tipLayout?.setOnClickListener {
            showComposeView(it)
        }
        composeView = view.findViewById(R.id.compose_view)

    }

    private fun showExplainDialog(view: View) {
        val fragment = ExpansionWallExplainTextFragment.newInstance()
        // Shown through childFragmentManager, so the dialog is tied to this fragment.
        fragment.show(childFragmentManager, "ExplainTextFragment")
    }

    /**
     * The next drag hides the compose view again through exposureScrollListener.
     */
    private fun showComposeView(view: View) {
        composeView?.visibility = View.VISIBLE
        tipLayout?.visibility = View.GONE
    }

    fun getAdapter() = adapter

    fun getPlugins() = plugins

    fun getListWrapper() = listWrapper

    /**
     * A shared pool is optional; null keeps the RecyclerView's own pool. The 55dp top padding with
     * clipToPadding false lets items draw inside the padding while they scroll. Each call creates
     * a new adapter and layout manager. The listWrapper field is set last, so viewAppearListener
     * returns early until setup is done.
     */
    fun setupRecyclerView(
        view: View,
        recycledViewPool: RecyclerView.RecycledViewPool?
    ) {
        val listWrapper = view.findViewById<RecyclerListViewWrapper<List<ExpansionWallItem>, List<ExpansionWallItem>>>(
            com.bralefen.staggeredfeed.R.id.list_wrapper
        )
        if (recycledViewPool != null) {
            listWrapper.getRecyclerView().setRecycledViewPool(recycledViewPool)
        }
        listWrapper.getRecyclerView().setBackground(null)

        val adapter = ExpansionWallListAdapter(
            listWrapper,
            listWrapper.context,
            clickListener,
            viewAppearListener
        )
        this.adapter = adapter
        listWrapper.getRecyclerView()?.apply {
            setPadding(
                paddingLeft,
                Resource.dpToPx(55),
                paddingRight,
                paddingBottom
            )
            this.clipToPadding = false
        }

        listWrapper.getRecyclerView().apply {
            this.addOnScrollListener(exposureScrollListener)
            // With FOCUS_BEFORE_DESCENDANTS and focusable set, the RecyclerView itself takes focus
            // before any child view.
            this.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
            this.isFocusable = true
            this.isFocusableInTouchMode = true
            autoPlayController.attach(this)
        }
        layoutManager = LinearLayoutManager(requireContext())
        listWrapper.setup(
            layoutManager,
            adapter,
            refreshListener,
            SpacingDecorate()
        )

        this.listWrapper = listWrapper

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_expansion_wall_list,
            container,
            false
        )
    }


    /**
     * Missing arguments fall back to 0 and false. The isRegistered check stops a second EventBus
     * registration, which EventBus rejects. The fragment is registered here and unregistered in
     * onDestroy, so events can arrive while no view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            dataValidateTime = it.getLong("key_data_validate_time", 0L)
            isShown = it.getBoolean("key_show", false)
        }
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    override fun onRefreshTop() {
        lifecycleScope.launch {
            viewModel.refresh()
        }
    }

    fun onTabRefresh(show: Boolean) {
        // Guards layoutManager and listWrapper against use before the list is set up or after detach.
        if (!isAdded || !::layoutManager.isInitialized) return
        // Jumps to the top without animation before the wrapper refreshes.
        layoutManager.scrollToPositionWithOffset(0, 0)
        listWrapper?.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The lazy controller is created here if no view ever accessed it.
        autoPlayController.release()
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(userBean: UserBean) {
        // Only types 1 and 15 react. They drop the restore markers before refreshing, and all
        // other types are ignored.
        when (userBean.type) {
            1, 15 -> {
                resetState()
                viewModel.refresh()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: PushNewUserWatchLiveBean) {
        isAdded
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: CloudControlState) {
        // Refreshes only for a change and only while the fragment is added. Before setup,
        // listWrapper is null and nothing happens.
        if (!bean.changed) return
        if (!isAdded) return
        listWrapper?.refresh()
    }

    fun onTabUnselected() {
    }

    override fun onShowChanged(show: Boolean) {
        isShown = show
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    /**
     * Saving has two parts. When no StateHolder is found, only the timestamp survives, so
     * readSavedRestore later returns null even for a fresh timestamp.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(
            "key_sub_expansion_wall_state",
            SavedState(System.currentTimeMillis())
        )
        findStateHolder()?.put(
            stateKey,
            viewModel.createRestore()
        )
    }

    /**
     * initView and setupRecyclerView must come before restoreState, because applySavedState uses
     * the adapter and listWrapper they create. The collectors run in the view's scope and stop
     * when the view is destroyed. The observer pauses autoplay on each view ON_PAUSE.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        updateTopLayout()
        setupRecyclerView(view, null)
        restoreState(savedInstanceState)

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                collectPageList()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                collectPageFailure()
            }
        }
        viewLifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> {
                        autoPlayController.pause()
                    }

                    else -> {}
                }
            }

        })

        // Inside this block the implicit receiver for withResumed and repeatOnLifecycle is the
        // fragment, so both follow the fragment's lifecycle. The coroutine itself belongs to the
        // view's scope and ends when the view is destroyed. refreshWhenResumed runs again on every
        // resume and is cancelled when the fragment leaves RESUMED.
        viewLifecycleOwner.lifecycleScope.launch {
            listWrapper?.showLoading()
            // The first page comes with the top content (the user's own declaration), which
            // prepareData hands to the declaration flow that observeTopLayout collects.
            run {
                val restore = viewModel.prepareData()
                // Apply the cached state only once the fragment is resumed.
                restore?.let {
                    // withResumed suspends until the lifecycle is at least RESUMED, then runs the
                    // block once.
                    withResumed {
                        applySavedState(it)
                    }
                }
            }
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                refreshWhenResumed()
            }
        }
    }


}
