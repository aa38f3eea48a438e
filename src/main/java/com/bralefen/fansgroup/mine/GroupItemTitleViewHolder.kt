/*
 * Holder for the list's title row; its single action view forwards taps to an optional Listener
 * and can be enabled or disabled.
 */
package com.bralefen.fansgroup.mine

import android.view.View

import com.bralefen.fansgroup.R

class GroupItemTitleViewHolder(view: View, listener: Listener?) : FansGroupOfMineListItemViewHolder(view) {

    interface Listener {
        fun onTitleClicked()
    }

    companion object {

        fun getLayoutId(): Int {
            return R.layout.item_fans_group_of_mine_title
        }
    }

    private val titleView: View = view.findViewById<View>(R.id.title_action)

    init {
        titleView.setOnClickListener {
            listener?.onTitleClicked()
        }
    }

    /**
     * A disabled view does not fire its click listener, so this stops taps from reaching
     * onTitleClicked.
     */
    fun setTitleEnabled(enabled: Boolean) {
        titleView.isEnabled = enabled
    }
}
