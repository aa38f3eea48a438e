/*
 * Renders a list of strings as tags, writing each string into tv_tag of the item_talent_info_tag
 * layout.
 */
package com.bralefen.newimchat.main.chatadapter.holder.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qihoo.qchatkit.R

class TalentTagsAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_talent_info_tag) {
    private val logTag = "TalentTagsAdapter"

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_tag, item)
    }

}
