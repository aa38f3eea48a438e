/*
 * Wires clicks for a row of image slots found inside a view. Each ImageView whose content
 * description matches a string resource becomes slot i, and a tap on it acts on items[i]. A click
 * needs a logged-in user and is reported before the Action sees it. If the Action returns false,
 * the item's target opens as an inner H5 page. Builder turns a lambda into the Action.
 */
package com.bralefen.home.channels.hot.actionlist

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.jump.JumpActivityUtils
import com.bralefen.staggeredfeed.R
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JumpUtils

class ActionListViewHolder(private val view: View, private val action: Action) {

    interface Action {
        /**
         * 处理
         *
         * @return true表示由这个函数来处理了，false表示没处理，由框架来跳转
         */
        fun handle(position: Int, item: ActionItem, v: View): Boolean
    }

    data class ActionItem(var image: String, var target:String, var name: String?)

    class Builder(private val view: View) {
        fun build(): ActionListViewHolder = ActionListViewHolder(view, object : Action {
            override fun handle(position: Int, item: ActionItem, v: View) =
                callback.invoke(position, item, v)
        })

        /**
         * The default returns false, so without a callback every click falls through to the H5
         * jump.
         */
        var callback: (Int, ActionItem, View) -> Boolean = { _, _, _ -> false }
    }

    /**
     * Set by the caller after construction; a slot whose index is past its size ignores taps.
     */
    var items: List<ActionItem> = emptyList()

    private val itemViews: List<ImageView>

    private companion object {
        private fun onItemClick(i: Int, holder: ActionListViewHolder, view: ImageView, v: View) {
            val items = holder.items
            // For example, with 4 slots and 3 items, a tap on slot 3 does nothing.
            if (i in 0 until items.size) {
                // When logged out, the login screen opens from the view's context, which must be
                // an Activity, and the click is neither reported nor handled.
                if (!UserUtilsLite.isLogin()) {
                    JumpActivityUtils.jumpToLogin(view.context as Activity)
                    return
                }

                val target = items[i].target
                val map = hashMapOf<String, String>()
                map["position"] = i.toString()
                map["URL"] = target
                FinderEventsManager.reportActionListClick("热门", holder.items[i].name)

                if (!holder.action.handle(i, holder.items[i], view)) {
                    // 继续默认行为
                    JumpUtils.H5Inner.of(target).start(view.context)
                }
            }
        }
    }

    init {
        val text = view.context.resources.getString(R.string.action_list_item_tag)
        val views = ArrayList<View>()
        // Views are collected by their content description containing the tag text. Non-ImageViews
        // are dropped before indexing, so each slot index counts only ImageViews, in the order
        // findViewsWithText returns them.
        view.findViewsWithText(views, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        itemViews = views
            .filterIsInstance(ImageView::class.java)
            .onEachIndexed { i, imageView ->
                imageView.setOnClickListener { v ->
                    onItemClick(i, this@ActionListViewHolder, imageView, v)
                }
            }
    }
}
