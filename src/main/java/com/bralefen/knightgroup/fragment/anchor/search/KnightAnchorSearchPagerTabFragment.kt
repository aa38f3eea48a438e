/*
 * Shows one tab of the anchor search pager: a list of search hits for a single business type, with
 * empty, loading and error states. Both view models come from the activity's store, so all tabs
 * and the host screen share one search state and one list of top anchors. onCreate wires the
 * observers: changes to the top anchors are pushed into the search view model, and author or room
 * results reach the adapter only when the tab's businessType matches. onViewCreated finds the
 * views and builds the adapter, whose clicks AdapterListenerImpl turns into deep links or into
 * adding a top anchor.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseFragment
import com.bralefen.knightgroup.R
import com.bralefen.knightgroup.fragment.anchor.top.KnightTopAnchorViewModel
import com.bralefen.knightgroup.fragment.anchor.top.TopAnchor
import com.bralefen.utils.ToastUtils

/**
 * Both arguments live in the fragment's arguments, so the tab's type and title come from whatever
 * was passed to newInstance, also in a tab that the fragment manager restores.
 */
class KnightAnchorSearchPagerTabFragment : BaseFragment() {

    /**
     * Read from the arguments on each access, so each is null when no arguments were set.
     */
    private val tabName: String? get() = arguments?.getString("tabName")
    private val businessType: String? get() = arguments?.getString("businessType")

    companion object {
        fun newInstance(
            tabName: String?,
            businessType: String?
        ): KnightAnchorSearchPagerTabFragment {
            return KnightAnchorSearchPagerTabFragment().apply {
                arguments = Bundle().apply {
                    putString("tabName", tabName)
                    putString("businessType", businessType)
                }
            }
        }
    }

    /**
     * A tab with no name gets an empty title rather than null.
     */
    override fun getTitle(): String {
        return tabName ?: ""
    }


    /**
     * This and the state views stay null until onViewCreated; the observers use safe calls, so a
     * value that arrives earlier does not update them.
     */
    private var adapter: KnightAnchorSearchAdapter? = null

    private var emptyView: TextView? = null
    private var loadingView: View? = null
    private var errorView: View? = null
    private lateinit var topAnchorViewModel: KnightTopAnchorViewModel
    private lateinit var searchViewModel: KnightAnchorSearchViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, not the fragment, so every tab gets the same view model
        // instances.
        val viewModelProvider = ViewModelProvider(
            requireActivity().viewModelStore,
            ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
        )
        topAnchorViewModel = viewModelProvider.get(KnightTopAnchorViewModel::class.java)
        // This observer is registered before searchViewModel is assigned below. LiveData delivers
        // values only to an owner that is at least started, so the assignment has run by the time
        // the callback fires.
        topAnchorViewModel.getTopAnchors().observe(this) {
            searchViewModel.updateTopAnchors(it)
        }

        searchViewModel = viewModelProvider.get(KnightAnchorSearchViewModel::class.java)
        // Seeds the search view model with ids already selected. Only TopAnchor entries contribute
        // an id; no value yet gives an empty list.
        searchViewModel.setTopAnchorIds(topAnchorViewModel.getTopAnchors().value?.map {
            (it as? TopAnchor)?.id.toString()
        } ?: emptyList())

        searchViewModel.getAuthorResults().observe(this) {
            it ?: return@observe
            // Both result streams feed the same adapter, and each tab takes only the stream that
            // matches its type. For example, a PUBLIC_ROOM tab ignores author results, and a tab
            // with any other type never fills its list.
            if (TextUtils.equals(businessType, "AUTHOR")) {
                emptyView?.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
                adapter?.setAnchors(it)
            }
        }
        searchViewModel.getRoomResults().observe(this) {
            it ?: return@observe
            if (TextUtils.equals(businessType, "PUBLIC_ROOM")) {
                emptyView?.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
                adapter?.setAnchors(it)
            }
        }

        // Loading and error are shown one at a time; any other status hides both.
        searchViewModel.getPageStatus().observe(this) {
            it ?: return@observe
            loadingView?.visibility =
                if (it == KnightAnchorSearchViewModel.PageStatus.LOADING) View.VISIBLE else View.GONE
            errorView?.visibility =
                if (it == KnightAnchorSearchViewModel.PageStatus.ERROR) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_knight_anchor_search_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rvAnchors = view.findViewById<RecyclerView>(R.id.rv_anchors)

        emptyView = view.findViewById<TextView>(R.id.empty_view)
        loadingView = view.findViewById<View>(R.id.loading_view)
        errorView = view.findViewById<View>(R.id.error_view)
        // The retry id comes from the shared baseui resources; the reload itself is left to the
        // view model.
        view.findViewById<View>(com.bralefen.baseui.R.id.retry_button).setOnClickListener {
            searchViewModel.retry()
        }

        rvAnchors.layoutManager = LinearLayoutManager(requireContext())
        adapter = KnightAnchorSearchAdapter(AdapterListenerImpl())
        rvAnchors.adapter = adapter
    }


    inner class AdapterListenerImpl : KnightAnchorSearchAdapter.Listener {
        override fun onItemClick(view: View, searchItem: SealedAnchorSearch) {
            // Only AnchorSearchV2 items react to a click; every other kind is ignored.
            when (searchItem) {
                is AnchorSearchV2 -> {
                    // A live id takes priority: it opens the live room, and the user id is
                    // appended only when present. For example, liveId 12 and id 7 give
                    // liveid=12&userid=7.
                    if (!TextUtils.isEmpty(searchItem.liveId)) {
                        var userId = ""
                        if (!TextUtils.isEmpty(searchItem.id)) {
                            userId = "&userid=${searchItem.id}"
                        }

                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            data =
                                Uri.parse("bralefen://bralefen.com/goto/live?liveid=${searchItem.liveId}${userId}")
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        // Needs the fragment to be attached; a click after detaching throws here.
                        context!!.startActivity(intent)
                        return
                    }
                    // Without a live id, an AUTHOR item with an id opens its profile. Any other
                    // type shows a not-live toast, and an empty id does nothing.
                    if (!TextUtils.isEmpty(searchItem.id)) {
                        if (TextUtils.equals(searchItem.type ?: "", "AUTHOR")) {
                            val intent = Intent(Intent.ACTION_VIEW).apply {
                                data =
                                    Uri.parse("bralefen://bralefen.com/goto/profile?userid=${searchItem.id}")
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                            context!!.startActivity(intent)
                        } else {
                            ToastUtils.showShort(view.context, getString(R.string.knight_anchor_search_not_live))
                        }
                    }
                }
                else -> {

                }
            }
        }

        override fun onAddClick(view: View, searchItem: SealedAnchorSearch) {
            // The capacity check lives in the top anchor view model; when it reports full, a toast
            // is shown and nothing is added.
            if (topAnchorViewModel.isAnchorsFull()) {
                ToastUtils.showToast(context, "最多只能添加3个心仪主播哦", false)
                return
            }
            // The resulting change to the top anchors reaches searchViewModel through the observer
            // set up in onCreate.
            topAnchorViewModel.addAnchor(searchItem)
        }
    }

}
