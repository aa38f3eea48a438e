package com.bralefen.newimchat.main.chatadapter.holder.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qihoo.qchatkit.R

/**
 * The layout comes from qchatkit's R, but the text id comes from com.bralefen.R, so item_fish_tag
 * must contain that id.
 */
class FishTagsAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_fish_tag) {

    override fun setOnItemClick(v: View, position: Int) {
        super.setOnItemClick(v, position)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(com.bralefen.R.id.tv_fish_tag, item)
    }

}
