package com.bralefen.detail.watch

import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

/**
 * Vertical pager over the watch items of one list (kept in WatchListCache under the args' tag).
 * The view model pages further through the args' load-more bundle; the host (parent fragment or
 * activity) hears about pull-down refreshes through [Listener].
 */
class WatchListFragment : androidx.fragment.app.Fragment() {

    interface Listener {
        fun onRefreshRequested(isPhysical: Boolean) {}
        fun onListEmpty(empty: Boolean) {}
        /** The chat bean the host was started with, handed out once. */
        fun consumeChatBean(): String? = null
        fun onItemSelected(position: Int) {}
        fun onItemScrolled(position: Int) {}
        fun setStreamName(name: String) {}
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
