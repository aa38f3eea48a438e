/*
 * Lists topic strings and marks one as selected, using the same order as the voice mode adapter:
 * selectedTopic first, then PrepareManager's current topic, otherwise position 0. Binding a
 * selected row stores its text in selectedTopic, so later binds follow that value. Selected rows
 * use the selected drawable with white text; the others use the normal drawable and a grey colour
 * resource.
 */
package com.bralefen.live.prepare_live

import android.graphics.Color
import android.text.TextUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bralefen.R
import com.bralefen.live.manager.PrepareManager

class PrepareVoiceTopicAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_prepare_voice_topic) {

    /**
     * The empty string means no topic has been chosen in this adapter yet.
     */
    var selectedTopic = ""

    init {
        setHasStableIds(false)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        if (TextUtils.isEmpty(selectedTopic)) {
            if (TextUtils.isEmpty(PrepareManager.instance?.currentTopic())) {
                holder.itemView.isSelected = holder.layoutPosition == 0
            } else {
                holder.itemView.isSelected = PrepareManager.instance?.currentTopic() == item
            }
        } else {
            holder.itemView.isSelected = selectedTopic == item
        }

        holder.setText(R.id.tv_voice_topic, item)

        if (holder.itemView.isSelected) {
            // Rows are matched by plain string equality, so two identical topic strings would both
            // be selected.
            selectedTopic = item
            holder.setBackgroundResource(R.id.tv_voice_topic, R.drawable.bg_voice_topic_selected)
                    .setTextColor(R.id.tv_voice_topic, Color.WHITE)
        } else {
            holder.setBackgroundResource(R.id.tv_voice_topic, R.drawable.bg_voice_topic_normal)
                    .setTextColor(R.id.tv_voice_topic, context?.resources?.getColor(com.qihoo.qchatkit.R.color.color_999999) ?: -1)
        }
    }
}
