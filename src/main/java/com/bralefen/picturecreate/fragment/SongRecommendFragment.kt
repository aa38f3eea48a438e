/*
 * Shows a bottom sheet with two SongListFragment pages, a recommended list and a favorites list,
 * in a ViewPager2 that is labelled by a TabLayout when the layout has one. Tapping a song reports
 * a selection to a Listener found up the fragment tree or on the activity. An action on a song
 * reports a confirmation and then dismisses the sheet. Each page is reloaded whenever it becomes
 * the selected page. On destroy the sheet reports that it closed and clears the selected song in
 * the shared view model.
 */
package com.bralefen.picturecreate.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.bralefen.R
import com.bralefen.live.prepare.fragment.BaseBottomFragment
import com.bralefen.picturecreate.adapter.DynamicSelectFragmentStateAdapter
import com.bralefen.picturecreate.bean.SongItem
import com.bralefen.picturecreate.viewmodel.SongItemViewModel

/**
 * Pages are owned by this sheet's child fragment manager and go with it, and the selected song
 * lives in an activity-scoped view model shared with the host.
 */
class SongRecommendFragment : BaseBottomFragment() {
    companion object{
        fun create(): SongRecommendFragment {
            return SongRecommendFragment()
        }
    }

    /**
     * Callbacks to the host: a tap selects a song, an action confirms it just before the sheet
     * dismisses, and onClosed fires from onDestroy.
     */
    interface Listener {
        fun onItemSelected(selectSong: SongItem)
        fun onItemConfirmed(confirmSong: SongItem)
        fun onClosed()
    }

    /**
     * ownerProducer scopes this to the activity, so the host reads and writes the same instance; a
     * fragment-scoped one would be cleared along with the sheet.
     */
    private val viewModel by viewModels<SongItemViewModel>(ownerProducer = { requireActivity() })

    /**
     * Resolved on first use and then cached, so a Listener that appears on a parent later is not
     * picked up.
     */
    private val listener: Listener? by lazy{
        findListener()
    }

    // Looks for a Listener among the parent fragments first, then the host activity.
    private fun findListener(): Listener? {
        var curFragment: Fragment = this
        while (curFragment.parentFragment != null) {
            val fg: Fragment = curFragment.parentFragment!!
            if(fg is Listener) {
                return fg
            }
            curFragment = fg
        }
        if(activity is Listener){
            return activity as Listener
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.p7, container, false)
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        listener?.onClosed()
        // Clearing the shared selection means the next sheet opened in the same activity starts
        // with no song selected.
        viewModel.updateSelectItem(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Makes the sheet's container transparent so the layout's own background shows; the cast
        // expects the view to already have a parent View.
        val parentView: View = view.parent as View
        parentView.setBackgroundColor(Color.TRANSPARENT)
        initView(view)
    }

    private fun initView(root: View) {
        // The titles follow the page order given to the adapter: index 0 is the recommended list
        // and index 1 is the favorites list.
        val titleArray = arrayOf("推荐","收藏")
        val viewPager: ViewPager2 = root.findViewById(R.id.dg0)
        val tabLayout: TabLayout? = root.findViewById(R.id.qW)
        setupPager(viewPager)
        // The tab layout is optional here; without it the pager still works but shows no tab
        // labels.
        if (tabLayout != null) {
            TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
                tab.text = titleArray[position]
            }.attach()
        }
    }

    private fun setupPager(viewPager2: ViewPager2) {
        val recommendFragment = SongListFragment.newInstance().apply {
            setListener(object : SongListFragment.Listener {
                override fun onSongClick(item: SongItem) {
                    this@SongRecommendFragment.listener?.onItemSelected(item)
                }

                // The confirmation is sent before dismissing, and dismissAllowingStateLoss does
                // not fail if the host's state has already been saved.
                override fun onSongAction(item: SongItem) {
                    this@SongRecommendFragment.listener?.onItemConfirmed(item)
                    this@SongRecommendFragment.dismissAllowingStateLoss()
                }
            })
        }
        val favoriteFragment = SongListFragment.newInstance(isFavoriteList = true).apply {
            setListener(object : SongListFragment.Listener {
                override fun onSongClick(item: SongItem) {
                    this@SongRecommendFragment.listener?.onItemSelected(item)
                }

                override fun onSongAction(item: SongItem) {
                    this@SongRecommendFragment.listener?.onItemConfirmed(item)
                    this@SongRecommendFragment.dismissAllowingStateLoss()
                }
            })
        }
        // The pages go to this fragment's child manager, so a dismissed sheet leaves none behind.
        viewPager2.adapter = DynamicSelectFragmentStateAdapter(
            childFragmentManager,
            lifecycle,
            arrayListOf(recommendFragment, favoriteFragment),
        )
        viewPager2.setCurrentItem(0, false)
        // Every page selection calls reload on the page at that position, and any position other
        // than 0 maps to the favorites page.
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    recommendFragment.reload()
                } else {
                    favoriteFragment.reload()
                }
            }
        })
    }
}
