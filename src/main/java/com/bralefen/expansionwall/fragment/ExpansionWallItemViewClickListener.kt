/*
 * Handles clicks from expansion-wall list items on behalf of one ExpansionWallListFragment. Each
 * handler either shows UI (a confirmation dialog, a popup menu, the type-selection sheet) or calls
 * the fragment's view model. The fragment's pendingPosition and pendingOffset must be set before
 * the publish and more actions run, because those actions read them at click time.
 */
package com.bralefen.expansionwall.fragment

import android.content.Intent
import android.view.View
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.expansionwall.ExpansionWallMorePopupMenu
import com.bralefen.expansionwall.interfaces.ItemViewClickListener
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.xiehou.view.CommonDialog

/**
 * Desc: 扩列墙Item点击事件
 */
internal class ExpansionWallItemViewClickListener(
    private val fragment: ExpansionWallListFragment
) : ItemViewClickListener {

    override fun onPublishClick() {
        val dialog = CommonDialog(fragment.requireContext())
        dialog.setMessage("删除扩列宣言后无法找回，可能会减少你的曝光哦～")
        // The dialog is shown before its buttons get listeners. Both buttons dismiss it.
        dialog.show()

        val confirmBtnClickListener = View.OnClickListener {
            // If no position is pending, confirming only closes the dialog and nothing is deleted.
            fragment.pendingPosition?.let { position ->
                fragment.viewModel.deleteExpansion(position)
            }
            dialog.dismiss()
        }
        val cancelBtnClickListener = View.OnClickListener { dialog.dismiss() }

        dialog.confirmButton.setOnClickListener(confirmBtnClickListener)
        dialog.cancelButton.setOnClickListener(cancelBtnClickListener)
    }

    override fun onDeclareClick(declareId: Int) {
        // Users who are not logged in are sent to login instead of poking.
        if (UserUtilsLite.isLogin()) {
            fragment.viewModel.pokeUser(
                fragment.requireContext(),
                declareId
            )
        } else {
            ActivityJumpUtils.jumpLoginActivity(fragment.requireActivity())
        }
    }

    override fun onCategoryClick(categoryId: Int, uid: Int) {
        if (UserUtilsLite.isLogin()) {
            ExpansionWallMorePopupMenu().apply {
                setUid(uid.toString())
            }.show(fragment.requireContext())
        } else {
            ActivityJumpUtils.jumpLoginActivity(fragment.requireActivity())
        }
    }

    override fun onMoreClick() {
        // Missing pending values are passed as -1. For example, pendingOffset = null and
        // pendingPosition = 3 gives newInstance(-1, 3).
        val offset = fragment.pendingOffset ?: -1
        val position = fragment.pendingPosition ?: -1
        ExpansionWallSelectTypeFragment.newInstance(offset, position)
            .show(fragment.childFragmentManager, "ExpansionWallSelectTypeFragment")
    }

    override fun onEditClick() {
        // Editing shows the tip layout and hides the compose view. Either may be null, in which
        // case it is skipped.
        fragment.tipLayout?.visibility = View.VISIBLE
        fragment.composeView?.visibility = View.GONE
    }

    override fun onRoomClick(liveId: Int?, uid: Int) {
        // A uid of 0 means neither a room nor a profile can be opened, so the click is ignored.
        if (uid == 0) return

        // Only a positive live id opens the room. A null or 0 liveId with uid = 42 opens profile
        // "42" instead.
        if (liveId != null && liveId > 0) {
            val intent = Intent(fragment.requireContext(), ActivityJumpCenter::class.java)
            intent.putExtra("playtid", liveId.toString())
            intent.putExtra("from", "squarechannel_扩列墙")
            fragment.requireContext().startActivity(intent)
        } else {
            PersonalActivity.start(fragment.requireContext(), uid.toString(), "", 0)
        }
    }
}
