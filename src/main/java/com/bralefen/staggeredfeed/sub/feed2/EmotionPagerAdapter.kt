/*
 * Pages emotion tabs in a ViewPager with one fragment per rank name, tracks live pages by rank
 * name, and caps each page's max lifecycle so at most the primary page of the selected tab is
 * resumed. instantiateItem and destroyItem keep the rank-name map in step and report pages through
 * the callbacks. setPrimaryItem and setSelectedRankName only record the candidate; finishUpdate,
 * or setSelectedRankName outside an update, then applies the limits in one transaction.
 */
package com.bralefen.staggeredfeed.sub.feed2

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Lifecycle
import com.bralefen.base.BaseFragment
import com.bralefen.staggeredfeed.R

class EmotionPagerAdapter(
    private val fragmentManager: FragmentManager,
    private val tabs: List<EmotionTabConfig>,
    private val createPage: (String) -> BaseFragment,
    private val onPageAdded: (BaseFragment) -> Unit,
    private val onPageRemoved: (BaseFragment) -> Unit
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Filled in instantiateItem, cleared in destroyItem, read by getFragment.
     */
    private val fragmentsByRankName = mutableMapOf<String, BaseFragment>()
    /**
     * Last max lifecycle applied to each page, so unchanged pages cause no new transaction.
     */
    private val lifecycleStates = mutableMapOf<BaseFragment, Lifecycle.State>()
    private var currentFragment: BaseFragment? = null
    private var selectedRankName: String? = null
    /**
     * Blocks re-entry into finishUpdate and makes setSelectedRankName leave the update to the
     * running finishUpdate.
     */
    private var finishingUpdate = false

    override fun getCount(): Int = tabs.size

    override fun getItem(position: Int): Fragment =
        createPage(tabs[position].rankName).apply {
            // Stores the rank name in the arguments so updateFragmentStates can match fragments,
            // including restored ones, to tabs; requireArguments throws if createPage gives a
            // fragment without arguments.
            requireArguments().putString("emotion_tab_rank_name", tabs[position].rankName)
        }

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        (super.instantiateItem(container, position) as BaseFragment).apply {
            fragmentsByRankName[tabs[position].rankName] = this
            onPageAdded(this)
        }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        currentFragment = item as BaseFragment
    }

    override fun finishUpdate(container: ViewGroup) {
        if (finishingUpdate) return
        finishingUpdate = true
        try {
            super.finishUpdate(container)
            updateFragmentStates()
        } finally {
            finishingUpdate = false
        }
    }

    fun getFragment(rankName: String?): BaseFragment? = rankName?.let(fragmentsByRankName::get)

    fun setSelectedRankName(rankName: String?) {
        selectedRankName = rankName
        if (!finishingUpdate) updateFragmentStates()
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        val fragment = item as BaseFragment
        fragmentsByRankName.remove(tabs[position].rankName)
        lifecycleStates.remove(fragment)
        if (currentFragment == fragment) currentFragment = null
        onPageRemoved(fragment)
        super.destroyItem(container, position, item)
    }

    // Resumes only the primary page when it matches the selected tab; every other page is capped at STARTED.
    private fun updateFragmentStates() {
        // No transaction is built once the manager has saved its state or been destroyed.
        if (fragmentManager.isStateSaved || fragmentManager.isDestroyed) return
        // Keeps only added fragments hosted in this pager whose stored rank name still matches a
        // tab.
        val activeFragments = fragmentManager.fragments.mapNotNull {
            (it as? BaseFragment)?.takeIf {
                it.isAdded && it.id == R.id.emotion_view_pager && tabs.any { tab ->
                    tab.rankName == it.arguments?.getString("emotion_tab_rank_name")
                }
            }
        }
        // Forgets cached states of fragments that are no longer active.
        lifecycleStates.keys.retainAll(activeFragments.toSet())

        val changedFragments = activeFragments.mapNotNull { fragment ->
            val isCurrent = fragment == currentFragment &&
                selectedRankName != null &&
                fragment.arguments?.getString("emotion_tab_rank_name") == selectedRankName
            fragment.setMenuVisibility(isCurrent)
            val state = if (isCurrent) Lifecycle.State.RESUMED else Lifecycle.State.STARTED
            // Only pages whose cap differs from the cached one are changed.
            if (lifecycleStates[fragment] != state) fragment to state else null
        }
        if (changedFragments.isEmpty()) return
        fragmentManager.beginTransaction().setReorderingAllowed(true).run {
            changedFragments.forEach { (fragment, state) -> setMaxLifecycle(fragment, state) }
            commitAllowingStateLoss()
        }
        // The cache is updated after the commit call so the next pass compares against what was
        // requested.
        changedFragments.forEach { (fragment, state) -> lifecycleStates[fragment] = state }
    }
}
