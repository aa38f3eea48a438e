package com.bralefen.nearby.explore

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bralefen.base.permission.PermissionManager
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.rlw.MvvmRlwFragment
import com.bralefen.nearby.filter.NearbyContext
import com.bralefen.nearby.filter.NearbyPeopleFilterManger

/**
 * The home's nearby sub (type nearby): the nearby discovery list in two columns, loaded by
 * NearbyExploreViewModel under the current people filter and location permission; a card's tap
 * goes through NearbyExploreListenerImpl (the live room, the picture, the ad's page).
 */
internal class NearbyExploreFragment : MvvmRlwFragment<SealedNearbyExploreItem, NearbyExploreAdapter,
        StaggeredGridLayoutManager, NearbyExploreViewModel>() {

    companion object {
        private const val KEY_CATEGORY = "key_category"

        @JvmStatic
        fun newInstance(category: HjFeedCategoryItemSub): NearbyExploreFragment =
            NearbyExploreFragment().also { it.arguments = Bundle().apply { putParcelable(KEY_CATEGORY, category) } }
    }

    private val listener = NearbyExploreListenerImpl({ viewModel.collectLiveFeeds() }, ::onLocationPermission)

    /** A new answer to the location question reloads the list under it. */
    private fun onLocationPermission(granted: Boolean) {
        viewModel.nearbyContext = NearbyContext(viewModel.nearbyContext.filter, granted)
        reload()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.nearbyContext = NearbyContext(
            NearbyPeopleFilterManger.currentFilter(),
            PermissionManager().hasLocationPermission(requireContext())
        )
    }

    override fun createViewModel(): NearbyExploreViewModel {
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
        return ViewModelProvider(this, factory).get(NearbyExploreViewModel::class.java)
    }

    override fun createAdapter(): NearbyExploreAdapter = NearbyExploreAdapter(listener, mListViewWrapper, requireContext())

    override fun createLayoutManager(): StaggeredGridLayoutManager =
        RecyclerListViewWrapper.CleverLoadingStaggeredLayoutManagerStatic(mListViewWrapper, 2, StaggeredGridLayoutManager.VERTICAL)
}
