package com.bralefen.fansgroup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bralefen.base.BaseFragment
import com.bralefen.bean.ClubBean
import com.bralefen.fansgroup.member.MemberFragment
import com.bralefen.fansgroup.privilege.all.FansGroupAllPrivilegeFragment
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.fansgroup.vips.FansGroupVipFragment

/**
 * An anchor's fans group as pages under a tab strip: the user's membership (loaded through
 * [FansGroupManager]) in the header, then the tabs that [createTabFragments] makes for the group.
 * The arguments are those of [PersonalFansGroupFragment]'s factory (anchor, selected index,
 * bottom margin).
 */
open class FansGroupFragment : BaseFragment() {

    private var pager: ViewPager? = null
    private var tabs: View? = null
    private var header: TextView? = null
    private val fragments = ArrayList<BaseFragment>()
    private var selectedIndex = 0

    /** The membership last loaded; null before it is loaded or when the group has none. */
    var club: ClubBean? = null
        private set

    val anchorId: String get() = arguments?.getString(KEY_ANCHOR_ID).orEmpty()

    fun viewPager(): ViewPager = pager!!

    fun tabLayout(): View = tabs!!

    fun headerView(): View? = header

    fun tabFragments(): List<BaseFragment> = fragments

    /** The pager's adapter, once the tabs are made. */
    fun fansGroupAdapter(): FansGroupAdapter? = pager?.adapter as? FansGroupAdapter

    /** The group as loaded for this page (the user's membership and the group's type). */
    fun personalGroupInfo(): ClubBean? = club

    /** Whether the page may add tabs of its own to the group's tabs. */
    open fun isExtraTabAllowed(): Boolean = true

    /** The tab shown first once the tabs are made. */
    fun updateSelectedIndex(index: Int) {
        selectedIndex = index
    }

    /** The group's tabs: its target, its members and its VIP slots. */
    open fun createTabFragments(
        anchorId: String,
        groupId: String,
        groupLevel: Int,
        marginBottom: Int,
        isShowFansBg: Boolean
    ): List<BaseFragment> = listOf(
        FansGroupTargetFragment.newInstance(anchorId),
        MemberFragment.newInstance(anchorId, groupId, if (club?.isMember == true) 1 else 0),
        FansGroupVipFragment.newInstance(anchorId),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedIndex = arguments?.getInt(KEY_SELECTED_INDEX) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fansgroup_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pager = view.findViewById(R.id.fansgroup_pager)
        tabs = view.findViewById(R.id.fansgroup_tabs)
        header = view.findViewById(R.id.fansgroup_header)
        FansGroupManager.getInstance().loadClubInfo(anchorId) { club ->
            if (!isFragmentInvalid && view === this.view) showGroup(club)
        }
    }

    override fun onDestroyView() {
        fragments.clear()
        pager = null
        tabs = null
        header = null
        super.onDestroyView()
    }

    private fun showGroup(club: ClubBean?) {
        this.club = club
        header?.text = when {
            club == null || !club.isMember -> FansGroupManager.fansGroupName
            else -> "${club.club_name.takeUnless { it.isNullOrEmpty() } ?: FansGroupManager.DEFAULT_CLUB_NAME}  Lv.${club.member_level}"
        }
        if (fragments.isNotEmpty()) return
        val marginBottom = arguments?.getInt(KEY_MARGIN_BOTTOM) ?: 0
        fragments.addAll(createTabFragments(anchorId, club?.club_id.orEmpty(), club?.member_level ?: 0, marginBottom, false))
        val pager = viewPager()
        pager.adapter = FansGroupAdapter()
        if (selectedIndex in fragments.indices) pager.currentItem = selectedIndex
    }

    /** The group's tabs; a fans type picked elsewhere goes to the all-privileges tab. */
    inner class FansGroupAdapter : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int = fragments.size
        override fun getItem(position: Int) = fragments[position]
        override fun getPageTitle(position: Int): CharSequence = fragments[position].title

        fun selectFansType(type: FansType) {
            fragments.filterIsInstance<FansGroupAllPrivilegeFragment>().filter { it.isAdded }.forEach { it.selectType(type) }
        }
    }

    companion object {
        const val KEY_ANCHOR_ID = "key_anchor_id"
        const val KEY_SELECTED_INDEX = "key_selected_index"
        const val KEY_MARGIN_BOTTOM = "key_margin_bottom"

        @JvmStatic
        fun newInstance(anchorId: String, selectedIndex: Int = 0): FansGroupFragment =
            FansGroupFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_ANCHOR_ID, anchorId)
                    putInt(KEY_SELECTED_INDEX, selectedIndex)
                }
            }
    }
}
