// Written for the build: the first commit lacks it. The square's feed container
// (FeedsContainerFragment) shows it as its nearby page beside the hot feeds: the nearby list of
// NearbyExploreFragment under the current filter, titled 附近; a tap on its shown tab reloads it.
package com.bralefen.nearby.dynamic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub
import com.bralefen.main.TabFragListener
import com.bralefen.main.feed.rlw.MvvmRlwFragment
import com.bralefen.nearby.explore.NearbyExploreFragment

class NearbyDynamicFragment : BaseFragment(), TabFragListener {

    override fun getTitle(): String = TITLE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentByTag(LIST_TAG) == null) {
            val sub = HjFeedCategoryItemSub(
                "", TITLE, HjFeedCategoryItemSub.SUB_TYPE_NEARBY, HjFeedCategoryItemSub.SUB_TYPE_NEARBY,
                HjFeedCategoryItemSub.FEED_STYLE_CARD
            )
            childFragmentManager.beginTransaction().add(view.id, NearbyExploreFragment.newInstance(sub), LIST_TAG).commitNow()
        }
    }

    override fun refresh(isPhysical: Boolean) {
        (childFragmentManager.findFragmentByTag(LIST_TAG) as? MvvmRlwFragment<*, *, *, *>)?.reload()
    }

    companion object {
        private const val TITLE = "附近"
        private const val LIST_TAG = "nearby_list"

        @JvmStatic
        fun newInstance(): NearbyDynamicFragment = NearbyDynamicFragment()
    }
}
