/*
 * Shows a party-room list for one category, with a row of sub-category tabs when there are two or
 * more. The category bean and the source strings travel in the arguments Bundle that newInstance
 * writes, and onCreate reads them back. Once the view exists, initView shows the first list and
 * wires the tab clicks. Every list change goes through showPartyRoomFragment under one fixed tag,
 * and setPartyRoomVisible uses that tag to reach the current child.
 */
package com.bralefen.staggeredfeed.sub.audio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rallavel.lib.tabindiactorlib.bean.SubCategory
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean
import com.bralefen.base.BaseFragment
import com.bralefen.staggeredfeed.CategoryTabLayout
import com.bralefen.staggeredfeed.R
import com.bralefen.staggeredfeed.sub.audio.partyroom.PartyRoomFragment

class PartyRoomWithSubtabFragment : BaseFragment() {

    var categoryBean: TitleCategoryBean? = null
        private set

    private var secondSource: String? = null
    private var fragmentShow = false
    private var tabLayout: CategoryTabLayout? = null

    /**
     * Reads the bean from the arguments itself, so it works even before onCreate. Falls back to
     * the base title when the bean or its name is null.
     */
    override fun getTitle(): String {
        arguments?.let {
            categoryBean = it.getParcelable("key_category_bean")
        }
        // Debug message; it is built but never output
        "---getTitle()---titleCategoryBean?.name:${categoryBean?.name}"
        return categoryBean?.name ?: super.getTitle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            categoryBean = it.getParcelable("key_category_bean")
            firstSource = it.getString("first_source")
            secondSource = it.getString("second_source")
            fragmentShow = it.getBoolean("fragment_show")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_party_room_with_subtab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    private fun initView(view: View) {
        val bean = categoryBean
        val subList = bean?.sub
        tabLayout = view.findViewById(R.id.category_tab_layout)
        val totalCount = subList?.size ?: 0

        // With zero or one sub-category, the parent's rank name and type are used with an empty
        // source, and the tabs are hidden. A null bean gives an empty rank name and type.
        if (totalCount <= 1) {
            showPartyRoomFragment(bean?.rank_name ?: "", bean?.type ?: "", "")
            tabLayout?.visibility = View.GONE
        } else {
            // With two or more sub-categories, the first list still uses the parent's rank name,
            // but takes the first sub-category's name as its source.
            showPartyRoomFragment(bean?.rank_name ?: "", bean?.type ?: "", subList?.get(0)?.name)
            tabLayout?.apply {
                visibility = View.VISIBLE
                val inflater = LayoutInflater.from(context)
                // Passing 0 as the index makes only the first tab start selected, which matches
                // selectTab(0) and the list shown above.
                populateTabs(totalCount) { index, parent ->
                    createTabView(0, inflater, subList, index, parent)
                }
                selectTab(0)
                setOnCategoryClickListener(object : CategoryTabLayout.OnCategoryClick {
                    override fun onCategoryClick(
                        oldPos: Int,
                        newPos: Int,
                        view: View
                    ): Boolean {
                        // Tapping the current tab returns false and keeps the child. Another tab
                        // loads that sub-category's rank name and name with the parent's type; for
                        // example, tab 2 uses sub[2].
                        if (oldPos != newPos) {
                            showPartyRoomFragment(
                                subList?.get(newPos)?.rank_name ?: "",
                                categoryBean?.type ?: "",
                                subList?.get(newPos)?.name
                            )
                            return true
                        }
                        return false
                    }
                })
            }
        }
    }

    /**
     * replace keeps at most one list child in the container, always under the same tag.
     * commitNowAllowingStateLoss runs the change at once, so a following findFragmentByTag sees
     * it, and it does not throw after state is saved.
     */
    private fun showPartyRoomFragment(rankKey: String?, rankType: String?, source: String?) {
        childFragmentManager.beginTransaction()
            .replace(
                R.id.party_room_container,
                PartyRoomFragment.newInstance(
                    title,
                    source,
                    rankKey,
                    rankType,
                    firstSource,
                    secondSource,
                    fragmentShow
                ),
                "PartyRoomFragment"
            )
            .commitNowAllowingStateLoss()
    }

    /**
     * Does nothing if no child has been added yet or if the tagged fragment is not a
     * PartyRoomFragment.
     */
    fun setPartyRoomVisible(visibility: Boolean) {
        val fragment = childFragmentManager.findFragmentByTag("PartyRoomFragment")
        (fragment as? PartyRoomFragment)?.setFragmentVisible(visibility)
    }

    companion object {
        private fun createTabView(
            index: Int,
            inflater: LayoutInflater,
            list: List<SubCategory>?,
            position: Int,
            parent: ViewGroup
        ): View {
            val selected = position == index
            val tv = inflater.inflate(com.bralefen.baseui.R.layout.item_sub_category_tab, parent, false) as TextView
            tv.text = list?.get(position)?.name
            tv.isSelected = selected
            return tv
        }

        /**
         * The keys here must match those read in onCreate and getTitle.
         */
        @JvmStatic
        fun newInstance(
            titleCategoryBean: TitleCategoryBean,
            firstSource: String?,
            secondSource: String?,
            fragmentShow: Boolean
        ): PartyRoomWithSubtabFragment {
            return PartyRoomWithSubtabFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("key_category_bean", titleCategoryBean)
                    putString("first_source", firstSource)
                    putString("second_source", secondSource)
                    putBoolean("fragment_show", fragmentShow)
                }
            }
        }
    }
}
