package com.bralefen.detail.watch

import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

/**
 * Vertical pager over the watch items of one list (kept in WatchListCache under the args' tag).
 * The view model pages further through the args' load-more bundle; the host (parent fragment or
 * activity) hears about pull-down refreshes through [Listener].
 */
class WatchListFragment : androidx.fragment.app.Fragment(),
    com.bralefen.detail.watch.live.LiveWatchContainerFragment.Listener,
    com.bralefen.detail.watch.live.AudioWaveRoomSessionOwner,
    com.bralefen.detail.watch.dynamic.collection.holder.GetDynamicCollectionHolder {

    interface Listener {
        fun onRefreshRequested(isPhysical: Boolean) {}
        fun onListEmpty(empty: Boolean) = onListEmptied(empty)
        fun onListEmptied(isEmpty: Boolean) {}
        /** The chat bean the host was started with, handed out once. */
        fun consumeChatBean(): String? = null
        fun onItemSelected(position: Int) = onPageSelected(position)
        fun onPageSelected(position: Int) {}
        fun onItemScrolled(position: Int) {}
        fun onItemRemoved(position: Int) {}
        fun setStreamName(name: String) = onNameChanged(name)
        fun onNameChanged(name: String) {}
        /** The host's page tag for the list's reports. */
        fun getPageTag(): String? = null
        /** Whether pulling the list refreshes it. */
        fun isRefreshable(): Boolean = false
    }

    val listener: Listener?
        get() = (parentFragment as? Listener) ?: (activity as? Listener)

    private val args: WatchListArgs by lazy {
        androidx.core.os.BundleCompat.getParcelable(requireArguments(), KEY_ARGS, WatchListArgs::class.java)!!
    }

    private val ownerLazy = lazy(LazyThreadSafetyMode.NONE, WatchListOwnerProvider(WatchListFragmentProvider(this)))

    val viewModel: WatchListViewModel by androidx.lifecycle.ViewModelLazy(
        WatchListViewModel::class,
        WatchListStoreProvider(ownerLazy),
        WatchListFragmentViewModelFactory(this, ownerLazy),
        WatchListExtrasProvider(null, ownerLazy)
    )

    var pager: androidx.viewpager2.widget.ViewPager2? = null
        private set
    var adapter: WatchFragmentAdapter? = null
        private set

    /** The collection dialog of a dynamic's page (NewDynamicDetailFragment) over this list's items. */
    private val collectionManager by lazy(LazyThreadSafetyMode.NONE) {
        com.bralefen.detail.watch.dynamic.collection.holder.DynamicCollectionManager(lifecycleScope,
            object : com.bralefen.detail.watch.dynamic.collection.holder.DynamicCollectionManager.Listener {
                override val childFragmentManager: androidx.fragment.app.FragmentManager
                    get() = this@WatchListFragment.childFragmentManager
                override val watchItemsFlow: kotlinx.coroutines.flow.StateFlow<List<WatchItem>>
                    get() = viewModel.itemsFlow
                override val isEmpty: Boolean
                    get() = viewModel.itemsFlow.value.isEmpty()

                override fun hasMoreItems(): Boolean = viewModel.hasMoreData()

                override fun refreshItems() = viewModel.requestLoadMore()

                override fun scrollToRelateId(relateId: String?, smoothScroll: Boolean) {
                    val index = viewModel.itemsFlow.value.indexOfFirst { it.relateId == relateId }
                    if (index >= 0) pager?.setCurrentItem(index, smoothScroll)
                }
            })
    }

    override fun getDynamicCollectionHolder(): com.bralefen.detail.watch.dynamic.collection.holder.DynamicCollectionHolder =
        collectionManager

    private var loginRequired = false
    private var hideDynamic = false

    fun isLoginRequired(): Boolean = loginRequired

    fun setLoginRequired(required: Boolean) {
        loginRequired = required
    }

    fun setHideDynamic(hide: Boolean) {
        hideDynamic = hide
    }

    /** Puts the current page into (or out of) its simple preview form. */
    fun applyPreMode(isPre: Boolean) {
        adapter?.togglePreAt(isPre, pager?.currentItem ?: 0)
    }

    // The audio-wave session of the room selected in the list (the view model's slot follows the page).
    override val snapshotFlow: kotlinx.coroutines.flow.StateFlow<com.bralefen.detail.watch.live.AudioWaveRoomSessionSnapshot?>
        get() = viewModel.audioWaveSlot.snapshotFlow

    override val selectionFlow: kotlinx.coroutines.flow.StateFlow<com.bralefen.detail.watch.live.AudioWaveRoomSelection>
        get() = viewModel.audioWaveSlot.selectionFlow

    override fun selectRoom(liveId: String): com.bralefen.detail.watch.live.AudioWaveRoomSessionSnapshot? =
        viewModel.audioWaveSlot.acquireSession(liveId, com.bralefen.user.UserUtilsLite.getUserId().orEmpty()) {
            com.bralefen.proom.link.ProomAudioWaveConfig.currentDecision()
        }

    /** The session to hand to the next screen (the floating window, a restored list). */
    fun buildAudioWaveSnapshot(): com.bralefen.detail.watch.live.AudioWaveRoomSessionSnapshot? = snapshotFlow.value

    /** A login the room asked for was declined and its wait ran out: the list is left. */
    fun onExperimentTimeout() {
        activity?.finish()
    }

    // The room pages of the list report to it (LiveWatchContainerFragment.Listener).
    private fun liveWatchAt(position: Int): LiveWatch? = when (val item = viewModel.itemsFlow.value.getOrNull(position)) {
        is LiveWatch -> item
        is LiveDynamicWatch -> item.liveWatch
        else -> null
    }

    private val currentLiveWatch: LiveWatch?
        get() = liveWatchAt(getCurrentPosition())

    /** A room that ended or closed moves the list on to the next page, when there is one. */
    override fun onPageClosed(position: Int) {
        val pager = pager ?: return
        if (position == pager.currentItem && position + 1 < (adapter?.itemCount ?: 0)) {
            pager.setCurrentItem(position + 1, true)
        }
    }

    override fun onPageShown(position: Int) {}

    override fun onPageSelected(position: Int) {
        listener?.onItemSelected(position)
    }

    /** The room is ready to go on in the floating window: the host screen shows it there. */
    override fun onWatchReady(
        liveWatch: LiveWatch,
        mediaInfos: List<com.bralefen.detail.watch.live.core.WatchRenderInfo>,
        proomId: String,
        avatar: String,
        nickName: String,
        lastEnterTime: Long,
        position: Int
    ) {
        val host = activity as? WatchesList2Activity ?: return
        host.showMiniWindow(liveWatch, mediaInfos, proomId, avatar, nickName, lastEnterTime, args.from, args.playType) {
            host.finish()
        }
    }

    override fun openLinkRoom(
        liveWatch: LiveWatch,
        mediaInfos: List<com.bralefen.detail.watch.live.core.WatchRenderInfo>,
        proomId: String,
        avatar: String,
        nickName: String,
        lastEnterTime: Long,
        position: Int
    ) = onWatchReady(liveWatch, mediaInfos, proomId, avatar, nickName, lastEnterTime, position)

    override fun onCommonEvent(
        position: Int,
        commonEventData: com.bralefen.finder.event.LiveRoomCommonEventData?,
        duration: Long
    ) {
        com.engine.logfile.logMessage("WatchListFragment", "commonEvent position:$position duration:$duration data:$commonEventData")
    }

    override fun reportWatchDuration(
        position: Int,
        commonEventData: com.bralefen.finder.event.LiveRoomCommonEventData?,
        duration: Long
    ) = onCommonEvent(position, commonEventData, duration)

    override fun getAuthorId2(): String? = currentLiveWatch?.authorId

    override fun getAnchorId(): String? = currentLiveWatch?.authorId

    override fun getAnchorName(): String? = currentLiveWatch?.liveFeed?.author?.nickname

    override fun getAnchorAvatar(): String? = currentLiveWatch?.liveFeed?.author?.avatar

    override fun setSwipeDisabled(disable: Boolean) {
        pager?.isUserInputEnabled = !disable
    }

    override fun setTouchDisabled(disable: Boolean) = setSwipeDisabled(disable)

    /** A linked mic keeps the user in the room: swiping away stays off while on the mic. */
    override fun onMicStateChanged(onMic: Boolean) = setSwipeDisabled(onMic)

    override fun dispatchFromAction(fromAction: String) = onFromAction(fromAction)

    override fun onFromAction(fromAction: String) {
        com.engine.logfile.logMessage("WatchListFragment", "fromAction:$fromAction")
    }

    override fun getCurrentPosition(): Int = pager?.currentItem ?: viewModel.positionState.value

    override fun getPositionFlow(): kotlinx.coroutines.flow.StateFlow<Int> = viewModel.positionState

    override fun getPageStateFlow(): kotlinx.coroutines.flow.StateFlow<Int> = viewModel.statusState

    override fun onClearScreen() {}

    override fun onFeedChanged(position: Int, feed: com.bralefen.bean.feed.LiveFeed) {}

    override fun onFeedUpdated(position: Int, feed: com.bralefen.bean.feed.LiveFeed) = onFeedChanged(position, feed)

    override fun getFromSource(): String? = args.from

    override fun getSubFromSource(): String? = args.subTag

    override fun getChannelName(): String? = args.tag

    override fun getTabName(): String? = args.tag

    override fun onLiveFinished(position: Int) {}

    override fun onLiveStarted(position: Int) {}

    override fun onLiveError(position: Int) {}

    /** The room asked to be left: the list's screen closes. */
    override fun onCloseRequested() {
        activity?.finish()
    }

    override val defaultViewModelProviderFactory: androidx.lifecycle.ViewModelProvider.Factory
        get() = com.bralefen.kotlin.fragment.createViewModelFactory(this, WatchListViewModel::class.java) {
            WatchListViewModel(args.from, args.goBackPre, requireActivity().application)
        }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): android.view.View {
        return androidx.viewpager2.widget.ViewPager2(inflater.context).apply {
            orientation = androidx.viewpager2.widget.ViewPager2.ORIENTATION_VERTICAL
        }
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pager = view as androidx.viewpager2.widget.ViewPager2
        val adapter = WatchFragmentAdapter(this, android.graphics.Rect(), args.from, false) {}
        pager.adapter = adapter
        this.pager = pager
        this.adapter = adapter
        pager.registerOnPageChangeCallback(object : androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                viewModel.updatePosition(position)
            }
        })
        if (args.dragForRefresh) {
            (pager.getChildAt(0) as? androidx.recyclerview.widget.RecyclerView)
                ?.addOnItemTouchListener(WatchListDragRefreshListener(pager, this))
        }
        if (savedInstanceState == null) {
            viewModel.replaceItems(
                WatchListCache.getItems(args.tag).orEmpty(),
                args.position,
                args.loadMoreBundle?.let { com.bralefen.detail.watch.load.loadMoreFromBundle(it) }
            )
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(androidx.lifecycle.Lifecycle.State.STARTED) {
                launch { handleListAndPosition() }
                launch { handleWatchFullChanged() }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        pager = null
        adapter = null
    }

    companion object {
        private const val KEY_ARGS = "watch_list_args"

        @JvmStatic
        fun newInstance(args: WatchListArgs, from: String): WatchListFragment {
            return WatchListFragment().apply {
                arguments = android.os.Bundle().apply { putParcelable(KEY_ARGS, args.copy(from = args.from.ifEmpty { from })) }
            }
        }

        /** Stores the items under tag and returns the args that point at them. */
        @JvmStatic
        fun createArgs(
            tag: String,
            position: Int,
            items: List<WatchItem>,
            from: String = "",
            subTag: String? = "",
            playType: String? = "点击"
        ): WatchListArgs {
            WatchListCache.putItems(tag, items)
            return WatchListArgs(tag, position, from = from, subTag = subTag, playType = playType)
        }

        /** Like [createArgs], with a pager whose state travels in the args. */
        @JvmStatic
        fun buildArgs(
            tag: String,
            position: Int,
            items: List<WatchItem>,
            loadMore: com.bralefen.detail.watch.load.WatchLoadMore?,
            from: String
        ): WatchListArgs {
            WatchListCache.putItems(tag, items)
            return WatchListArgs(tag, position, loadMore?.saveState(), from = from)
        }
    }
}
