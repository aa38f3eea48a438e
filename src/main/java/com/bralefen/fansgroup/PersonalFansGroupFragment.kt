/*
 * Fans-group screen for the personal center that hides the tab strip and header and picks its tab
 * pages from the group type reported by personalGroupInfo(). For a viewer who is not the anchor,
 * types 0 and 2 get a single privilege page, type 1 gets companion and all-privilege pages
 * inserted, and any other type keeps the base pages. Child pages switch tabs back through
 * gotoJoinTab.
 */
package com.bralefen.fansgroup

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.bralefen.base.BaseFragment
import com.bralefen.fansgroup.accompany.AccompanyFragment
import com.bralefen.fansgroup.core.ClubPriceManager
import com.bralefen.fansgroup.privilege.FansGroupPrivilegeFragment
import com.bralefen.fansgroup.privilege.all.FansGroupAllPrivilegeFragment
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.user.UserUtilsLite
import kotlinx.coroutines.launch

/**
 * 个人中心粉丝团页面
 */
class PersonalFansGroupFragment : FansGroupFragment(), FansGroupTargetFragment.TaskGotoJoinTab {

    /**
     * 区分[PersonalFansGroupFragment]环境.
     */
    interface EnvAware {
        fun isEnvActive(): Boolean

        fun isEnvReady(): Boolean
    }

    companion object {

        /**
         * @param anchorId 主播ID
         * @param selectedIndex 设置默认展示的Fragment索引.
         * @param imChatStyle IM聊天样式.
         * @param showBottomWhenExpire 过期是否显示底部文字说明.
         * @param marginBottom 底部距离.
         * @param isInProom 是否直播间入口.
         */
        @JvmStatic
        fun newInstance(
            anchorId: String,
            selectedIndex: Int = 1,
            imChatStyle: Int = 1,
            showBottomWhenExpire: Boolean = false,
            rankStyle: Int = 1,
            marginBottom: Int = 0,
            isInProom: Boolean = false,
            checkLive: Boolean = false
        ): PersonalFansGroupFragment =
            PersonalFansGroupFragment().apply {
                // Every instance stores KEY_SHOW_SHOULDER as false, whatever the parameters.
                arguments = Bundle().apply {
                    putString("key_anchor_id", anchorId)
                    putInt("key_selected_index", selectedIndex)
                    putInt("key_im_chat_style", imChatStyle)
                    putBoolean("KEY_SHOW_SHOULDER", false)
                    putBoolean("key_show_bottom_when_expired", showBottomWhenExpire)
                    putInt("key_rank_style", rankStyle)
                    putInt("key_margin_bottom", marginBottom)
                    putBoolean("key_is_inproom", isInProom)
                    putBoolean("key_check_live", checkLive)
                }
            }

        /**
         * When the adapter is null, the fans type is silently not applied.
         */
        private fun PersonalFansGroupFragment.applyFansType(type: FansType) {
            fansGroupAdapter()?.selectFansType(type)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun gotoJoinTab(type: FansType) {
        viewPager().currentItem = 2
        // The type is applied in a posted runnable, queued after the switch to page index 2,
        // rather than immediately.
        viewPager().post { applyFansType(type) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout().visibility = View.GONE
        headerView()?.visibility = View.GONE
    }

    /**
     * 刷新专属陪伴数据
     */
    fun notifyAccompanyFragment() {
        // Nothing is refreshed while detached, and only the first AccompanyFragment among the tabs
        // is refreshed.
        if (isAdded) {
            val fragment = tabFragments().firstOrNull { it is AccompanyFragment }
            (fragment as? AccompanyFragment)?.refreshData()
        }
    }

    override fun isExtraTabAllowed(): Boolean {
        // Missing group info counts as type 0, so no extra tab is allowed.
        val type = personalGroupInfo()?.groupType() ?: 0
        return if (type == 0 || type == 2) {
            false
        } else super.isExtraTabAllowed()
    }

    override fun createTabFragments(
        anchorId: String,
        groupId: String,
        groupLevel: Int,
        marginBottom: Int,
        isShowFansBg: Boolean
    ): List<BaseFragment> {
        val fragments = super.createTabFragments(anchorId, groupId, groupLevel, marginBottom, isShowFansBg)
        // When the anchor is the current user, the base pages are returned unchanged and no price
        // refresh starts.
        if (anchorId == UserUtilsLite.getUserId()) {
            return fragments
        }
        val type = personalGroupInfo()?.groupType() ?: 0
        // The refresh is launched on lifecycleScope and not awaited, so the tab list is returned
        // before prices update.
        refreshClubPrice()
        return if (type == 0 || type == 2) {
            listOf(FansGroupPrivilegeFragment.newInstance(anchorId, groupId, groupLevel))
        } else {
            // The base list is copied so pages can be inserted. For example, base pages [A, B]
            // with type 1 become [A, Accompany, AllPrivilege, B].
            val tabs = ArrayList(fragments)
            if (type == 1) {
                tabs.add(
                    1,
                    AccompanyFragment.newInstance(
                        anchorId, groupId, groupLevel, marginBottom, isShowFansBg,
                    )
                )
                // Index 1 is the companion page just inserted.
                updateSelectedIndex(1)
                tabs.add(
                    2,
                    FansGroupAllPrivilegeFragment.newInstance(anchorId, groupId, groupLevel)
                )
            }
            tabs
        }
    }

    private fun refreshClubPrice() {
        lifecycleScope.launch {
            ClubPriceManager.refreshPrice()
        }
    }

}
