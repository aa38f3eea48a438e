package com.bralefen.newimchat.main.chatadapter.holder.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qihoo.qchatkit.R

/**
 * Renders a list of strings as tags, writing each string into tv_tag of item_base_info_tag.
 */
class BaseTagsAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_base_info_tag) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_tag, item)
    }

}
