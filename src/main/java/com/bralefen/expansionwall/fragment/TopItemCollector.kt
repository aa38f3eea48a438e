/*
 * Turns each non-null top item into the fragment's header state. A null categoryId gives the empty
 * layout with 55dp list padding and the loading view. Otherwise the padding is removed, the item
 * id and category id are stored on the fragment, the header image is loaded, and a compose header
 * is drawn. Either way the action button opens the type-selection dialog, which reads the stored
 * category id.
 */
package com.bralefen.expansionwall.fragment

import android.view.View
import com.engine.glide.GlideImageLoader
import com.bralefen.expansionwall.entity.ExpansionWallItem
import com.bralefen.expansionwall.view.ExpansionWallList
import com.bralefen.resources.utils.Resource
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import kotlinx.coroutines.flow.FlowCollector

class TopItemCollector(
    private val fragment: ExpansionWallListFragment
) : FlowCollector<ExpansionWallItem?> {

    override suspend fun emit(value: ExpansionWallItem?) {
        val item = value ?: return

        if (item.categoryId == null) {
            // 没有分类时，列表顶部留出内边距
            fragment.listWrapper?.getRecyclerView()?.apply {
                val top = Resource.dpToPx(55)
                setPadding(this.paddingLeft, top, this.paddingRight, this.paddingBottom)
            }
            fragment.loadingLayout?.visibility = View.VISIBLE
            fragment.composeView?.visibility = View.GONE
            fragment.tipLayout?.visibility = View.GONE
            // Clearing the stored category means the dialog later opens with -1.
            fragment.pendingOffset = null
        } else {
            // 有分类时，去掉列表顶部内边距
            fragment.listWrapper?.getRecyclerView()?.apply {
                val top = Resource.dpToPx(0)
                setPadding(this.paddingLeft, top, this.paddingRight, this.paddingBottom)
            }
            // showSelectTypeDialog reads pendingOffset, so it must be set before the button is
            // tapped.
            fragment.pendingPosition = item.id
            fragment.pendingOffset = item.categoryId
            fragment.isRestored = true
            fragment.loadingLayout?.visibility = View.GONE
            fragment.composeView?.visibility = View.VISIBLE
            fragment.tipLayout?.visibility = View.GONE

            fragment.topImage?.let {
                GlideImageLoader.getInstance().load(item.smallBackground, it)
            }

            // Each emission that has a category replaces the compose content. Null text fields
            // become empty strings, and null tags become an empty list.
            fragment.composeView?.setContent {
                ExpansionWallList(
                    avatar = item.avatar ?: "",
                    borderBg = item.background ?: "",
                    nick = item.nickname ?: "",
                    gender = item.gender ?: "",
                    isOnline = false,
                    sameCity = item.local ?: "",
                    avatarFrame = item.avatarBorder ?: "",
                    description = item.content ?: "",
                    typeIcon = item.backgroundIcon ?: "",
                    roomId = null,
                    roomPos = null,
                    index = -1,
                    tags = item.impressionsTag ?: arrayListOf(),
                    listener = fragment.clickListener
                )
            }
        }
        // This runs for both branches, so every non-null emission sets a new listener that
        // replaces the previous one.
        fragment.actionButton?.setOnClickListener {
            showSelectTypeDialog(it)
        }
    }

    private fun showSelectTypeDialog(v: View) {
        // A user who is not logged in is sent to login, and no dialog opens.
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(fragment.requireActivity())
            return
        }
        val categoryId = fragment.pendingOffset
        // For example, a null pendingOffset passes -1, and a stored category of 3 passes 3.
        ExpansionWallSelectTypeFragment.newInstance(categoryId ?: -1)
            .show(fragment.childFragmentManager, "ExpansionWallSelectTypeFragment")
    }
}
