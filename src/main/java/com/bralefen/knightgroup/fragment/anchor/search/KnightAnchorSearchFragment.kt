/*
 * Hosts the anchor search screen, which has two pager tabs: one for anchors and one for rooms.
 * Each tab is a KnightAnchorSearchPagerTabFragment created with the matching AnchorSearchV2 type
 * constant. onCreate obtains the activity-scoped KnightTopAnchorViewModel and observes its
 * failures; add failures become a toast, and the view model is then told the failure was handled.
 * onViewCreated looks up the views, builds the pager adapter and configures the tab strip, whose
 * index callbacks move the pager to the chosen page.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.astuetz.PagerSlidingTabStripEx
import com.bralefen.base.BaseFragment
import com.bralefen.base.BasePagerAdapter
import com.bralefen.knightgroup.R
import com.bralefen.knightgroup.fragment.anchor.top.AddFailure
import com.bralefen.knightgroup.fragment.anchor.top.KnightTopAnchorViewModel
import com.bralefen.knightgroup.fragment.anchor.top.TopAnchorFailure
import com.bralefen.kotlin.Failure
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ToastUtils

class KnightAnchorSearchFragment : BaseFragment() {
    /**
     * All view fields stay null until onViewCreated looks them up.
     */
    private var titleView: TextView? = null

    private var emptyView: View? = null
    private var loadingView: View? = null
    private var tabStrip: PagerSlidingTabStripEx? = null
    private var viewPager: ViewPager? = null

    /**
     * Rebuilt on every onViewCreated; it is cleared first so that a recreated view does not add
     * the two tabs again.
     */
    private val tabFragments = mutableListOf<BaseFragment>()
    private var authorFragment: KnightAnchorSearchPagerTabFragment? = null
    private var roomFragment: KnightAnchorSearchPagerTabFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.B, container, false)
    }

    /**
     * Assigned in onCreate, before any view exists; reading it earlier throws.
     */
    private lateinit var viewModelTop: KnightTopAnchorViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the activity's store, so any other fragment of the same activity that requests this
        // class the same way gets this same instance.
        viewModelTop = ViewModelProvider(
            requireActivity().viewModelStore,
            ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
        ).get(KnightTopAnchorViewModel::class.java)
        // Observed with the fragment itself as lifecycle owner, not its view, so one observer
        // spans view recreations.
        viewModelTop.topAnchorFailure.observe(this) { handleAddFailure(this, it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById<TextView>(R.id.B)
        emptyView = view.findViewById<View>(R.id.n1)
        loadingView = view.findViewById(R.id.C)
        tabStrip = view.findViewById<PagerSlidingTabStripEx>(R.id.z1)
        viewPager = view.findViewById<ViewPager>(R.id.W2)
        authorFragment = KnightAnchorSearchPagerTabFragment.newInstance("主播", AnchorSearchV2.TYPE_LOVE_AUCHOR_AUTHOR)
        roomFragment = KnightAnchorSearchPagerTabFragment.newInstance("交友房间", AnchorSearchV2.TYPE_LOVE_AUCHOR_ROOM)
        tabFragments.clear()
        authorFragment?.let { tabFragments.add(it) }
        roomFragment?.let { tabFragments.add(it) }
        // childFragmentManager is used because the tab fragments are nested inside this fragment.
        viewPager?.adapter = BasePagerAdapter(tabFragments, childFragmentManager)

        tabStrip?.apply {
            A(false)
        }
        tabStrip?.apply {
            B(true)
        }
        // The callback receives a tab index i and sets the pager to that page.
        tabStrip?.H { i ->
            selectTabOne(this, i)
        }
        tabStrip?.apply {
            // By this point the pager already has its adapter, so the strip is attached to a pager
            // holding both tabs.
            setViewPager(viewPager)
            F(false)
            C(false)
            D(false)
            z(true)
            A(false)
            setTypeface(Typeface.DEFAULT, Typeface.BOLD)
            M(DisplayUtils.dip2px(80f))
            // The text colors come from createTabTextColors, built from two resource colors: one
            // for selected and one for normal.
            K(
                createTabTextColors(
                    ContextCompat.getColor(context, com.bralefen.resources.R.color.knight_search_tab_selected),
                    ContextCompat.getColor(context, com.bralefen.resources.R.color.knight_search_tab_normal)
                )
            )
        }?.H { i ->
            selectTabTwo(this@KnightAnchorSearchFragment, i)
        }
    }

    companion object {
        fun newInstance(): KnightAnchorSearchFragment {
            return KnightAnchorSearchFragment()
        }

        /**
         * Null is ignored. For an AddFailure, the toast shows msg when msgFailure is a
         * Failure.MsgFailure with a non-null msg, and the generic retry text otherwise; other
         * failure types show no toast.
         */
        private fun handleAddFailure(
            fragment: KnightAnchorSearchFragment,
            failure: TopAnchorFailure?
        ) {
            if (failure == null) return
            val message = when (failure) {
                is AddFailure -> {
                    val msgFailure = failure.msgFailure
                    (msgFailure as? Failure.MsgFailure)?.msg ?: "添加失败，请稍候重试"
                }

                else -> null
            }
            if (message != null) {
                ToastUtils.showToast(fragment.context, message, false)
            }
            // Runs for every non-null failure, even when no toast was shown, so every delivered
            // failure is acknowledged.
            fragment.viewModelTop.onFailureHandled()
        }

        /**
         * Does nothing while viewPager is null, that is, before onViewCreated.
         */
        private fun selectTabOne(fragment: KnightAnchorSearchFragment, i: Int) {
            fragment.viewPager?.currentItem = i
        }

        private fun selectTabTwo(fragment: KnightAnchorSearchFragment, i: Int) {
            fragment.viewPager?.currentItem = i
        }
    }

    /**
     * Order matters because ColorStateList uses the first state set that matches. A selected,
     * enabled tab gets the selected color; any other enabled tab gets the normal color; a disabled
     * tab matches neither, so the caller's default color applies.
     */
    fun createTabTextColors(selected: Int, normal: Int): ColorStateList {
        val colors = intArrayOf(selected, normal)
        val states = arrayOf(
            intArrayOf(android.R.attr.state_selected, android.R.attr.state_enabled),  // 选中状态
            intArrayOf(android.R.attr.state_enabled)  // 正常状态
        )
        return ColorStateList(states, colors)
    }
}
