/*
 * Shows an author's playlists in a vertical layout. On top is a FragmentContainerView that hosts a
 * PersonalLivingFragment and stays hidden until onLiveStateChanged(true); below it is a
 * RecyclerListViewWrapper filling the remaining height. The wrapper drives paging through its
 * RefreshListener, which asks PersonalPlaylistViewModel for the first or next page using the
 * author uid from the arguments. Results return through the wrapper's callbacks. View references
 * live from onCreateView to onDestroyView, so methods reading them tolerate null, and a
 * scroll-to-top requested before the view exists is replayed in onViewCreated.
 */
package com.bralefen.profile.ta.playlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.profile.me.MeFragmentListener
import com.bralefen.profile.ta.PersonalLivingFragment
import com.bralefen.resources.R.color
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtilsLite

@StabilityInferred(parameters = 0)
class PersonalPlaylistFragment : BaseFragment(), MeFragmentListener, PersonalLivingFragment.Listener {
    /**
     * Read lazily from the bundle that newInstance builds; it may be null and is passed unchanged
     * to the view model.
     */
    private val authorUid: String? by lazy { arguments?.getString("author_uid") }

    private var container: ViewGroup? = null
    private var recyclerWrapper: RecyclerListViewWrapper<List<PersonalPlaylistItem>, List<PersonalPlaylistItem>>? = null
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: PersonalPlaylistAdapter? = null
    /**
     * Set when scrollToTop runs without a view or layout manager, and consumed in onViewCreated.
     */
    private var scrollToTopPending: Boolean = false
    /**
     * Records whether the 65dp top offset is applied, so updateTopState acts only on changes.
     */
    private var isTopState: Boolean = false

    /**
     * Scoped to the fragment rather than its view, so it outlives view recreation.
     */
    private val viewModel: PersonalPlaylistViewModel by lazy {
        ViewModelProvider(this).get(PersonalPlaylistViewModel::class.java)
    }

    companion object {
        fun newInstance(authorUid: String?): PersonalPlaylistFragment {
            val args = Bundle().apply {
                putString("author_uid", authorUid)
            }
            val fragment = PersonalPlaylistFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return createContentView()
    }

    /**
     * Later calls see these as null and skip or defer their work.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        container = null
        recyclerWrapper = null
        layoutManager = null
        adapter = null
    }

    override fun onResume() {
        super.onResume()
        refreshLivingFragment()
        val currentAdapter = adapter
        // Reloads only when the adapter holds no data, such as on first resume or after an empty
        // result; a filled list is kept.
        if (currentAdapter != null && currentAdapter.getDataCount() == 0) {
            recyclerWrapper?.refresh(false, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        attachLivingFragment()
        if (scrollToTopPending) {
            scrollToTop()
        }
    }

    override fun refreshContent() {
        // Both steps need the view hierarchy, so nothing runs while detached.
        if (!isViewReady()) return
        refreshLivingFragment()
        recyclerWrapper?.refresh(false, false)
    }

    override fun scrollToTop() {
        val manager = layoutManager
        // The request is deferred until both the view and the manager exist.
        if (view == null || manager == null) {
            scrollToTopPending = true
            return
        }
        scrollToTopPending = false
        // Offset 0 puts the top of item 0 at the list's top edge.
        manager.scrollToPositionWithOffset(0, 0)
    }

    override fun setCanScroll(isCanScroll: Boolean) {
        recyclerWrapper?.canScroll = isCanScroll
    }

    override fun onLiveStateChanged(show: Boolean) {
        container?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun isViewReady(): Boolean {
        return isAdded && view != null
    }

    private fun createContentView(): View {
        val context = requireContext()
        val backgroundColor = ContextCompat.getColor(context, color.N)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(backgroundColor)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // The id must be set because attachLivingFragment and refreshLivingFragment find the child
        // by it; the container starts hidden.
        container = FragmentContainerView(context).apply {
            id = R.id.DB
            visibility = View.GONE
            setBackgroundColor(backgroundColor)
        }
        content.addView(
            container,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        recyclerWrapper = RecyclerListViewWrapper<List<PersonalPlaylistItem>, List<PersonalPlaylistItem>>(context).apply {
            getRecyclerView().setBackgroundColor(backgroundColor)
            // The 65dp offset applies while at top, and updateTopState removes or restores it.
            setTopOffset(DisplayUtils.dp2px(65f))
            emptyView?.setEmptyIcon(R.drawable.B9)
            emptyView?.setEmptyText(StringUtilsLite.getString(R.string.Mk))
        }
        // Matches the offset just applied, so the first updateTopState(true) is a no-op.
        isTopState = true
        // Height 0 with weight 1 gives the list all the height left below the living container.
        content.addView(
            recyclerWrapper,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f
            )
        )
        bindAdapter()
        return content
    }

    private fun bindAdapter() {
        val helper = recyclerWrapper ?: return
        val context = helper.context
        // The wrapper itself serves as the adapter's loading-view listener.
        val playlistAdapter = PersonalPlaylistAdapter(helper, context)
        val manager = helper.CleverLoadingLinearLayoutManager(context)
        adapter = playlistAdapter
        layoutManager = manager
        helper.setup(
            manager,
            playlistAdapter,
            object : RecyclerListViewWrapper.RefreshListener<List<PersonalPlaylistItem>, List<PersonalPlaylistItem>> {
                override fun onLoadMore(
                    refreshCallback: RecyclerListViewWrapper.RefreshCallback<List<PersonalPlaylistItem>, List<PersonalPlaylistItem>>
                ) {
                    // Fetches the next page and reports it through onLoadMoreFinished.
                    viewModel.loadPlaylist(authorUid) { data, hasMore, hasError ->
                        loadCallback(refreshCallback, data, hasMore, hasError)
                    }
                }

                override fun onRefresh(
                    refreshCallback: RecyclerListViewWrapper.RefreshCallback<List<PersonalPlaylistItem>, List<PersonalPlaylistItem>>,
                    isAuto: Boolean
                ) {
                    // A pull-to-refresh also re-requests live info before reloading the first
                    // page.
                    refreshLivingFragment()
                    viewModel.refreshPlaylist(authorUid) { data, hasMore, hasError ->
                        deliverRefreshResult(refreshCallback, data, hasMore, hasError)
                    }
                }
            },
            null
        )
    }

    private fun attachLivingFragment() {
        // Skips the add when a child is already there, for example one restored after recreation,
        // so only one is attached.
        if (childFragmentManager.findFragmentById(R.id.DB) != null) return
        val livingFragment = PersonalLivingFragment.newInstance(authorUid)
        // Commits synchronously so the child is in place when this returns, without throwing if
        // state was already saved.
        childFragmentManager
            .beginTransaction()
            .add(R.id.DB, livingFragment, "PersonalLivingFragment")
            .commitNowAllowingStateLoss()
    }

    private fun refreshLivingFragment() {
        if (!isViewReady()) return
        // A missing or different child is silently ignored.
        val livingFragment = childFragmentManager.findFragmentById(R.id.DB) as? PersonalLivingFragment
        livingFragment?.requestLiveInfo()
    }

    private fun loadCallback(
        refreshCallback: RecyclerListViewWrapper.RefreshCallback<List<PersonalPlaylistItem>, List<PersonalPlaylistItem>>?,
        data: List<PersonalPlaylistItem>?,
        hasMore: Boolean,
        hasError: Boolean
    ) {
        refreshCallback?.onLoadMoreFinished(data, hasMore, hasError)
    }

    private fun deliverRefreshResult(
        refreshCallback: RecyclerListViewWrapper.RefreshCallback<List<PersonalPlaylistItem>, List<PersonalPlaylistItem>>?,
        data: List<PersonalPlaylistItem>?,
        hasMore: Boolean,
        hasError: Boolean
    ) {
        refreshCallback?.onRefreshFinished(data, hasMore, hasError)
    }

    fun isAtTop(): Boolean {
        val recyclerView = recyclerWrapper
        // canScrollVertically(-1) is false when nothing lies above; a missing wrapper also counts
        // as at top.
        return !(recyclerView?.canScrollVertically(-1) ?: false)
    }

    fun updateTopState(isTop: Boolean) {
        if (isTopState == isTop) return
        // The state is recorded before the wrapper check, so it changes even without a view.
        isTopState = isTop
        val helper = recyclerWrapper ?: return
        if (isTop) {
            helper.setTopOffset(DisplayUtils.dp2px(65f))
        } else {
            helper.clearTopOffset()
        }
    }
}
