/*
 * Lists room groups for the voice mode choice and draws exactly the matching row as selected. The
 * selection is decided by name, in this order: the adapter's own selectedGroup, then
 * PrepareManager's selected room group, and otherwise the first position. Binding a selected row
 * also writes it back into selectedGroup, so once any selected row has been bound, later binds
 * follow the adapter's choice. A selected row loads its icon and a coloured background; the other
 * rows load unselected_icon and a fixed light colour.
 */
package com.bralefen.live.prepare_live

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.live.manager.PrepareManager
import com.bralefen.personparty.info.PersonalPrepareInfoV2

class PrepareVoiceModeAdapter : BaseQuickAdapter<PersonalPrepareInfoV2.RoomGroupBean, BaseViewHolder>(R.layout.item_prepare_voice_mode) {

    /**
     * Compared only by name. It is set by the caller, or by convert when a selected row is bound.
     */
    var selectedGroup: PersonalPrepareInfoV2.RoomGroupBean? = null

    init {
        setHasStableIds(false)
    }

    override fun convert(holder: BaseViewHolder, item: PersonalPrepareInfoV2.RoomGroupBean) {
        // Example: selectedGroup is null and the manager's group is named "A". The row whose item
        // name is "A" is selected, and if none has that name, no row is selected.
        if (TextUtils.isEmpty(selectedGroup?.name)) {
            if (TextUtils.isEmpty(PrepareManager.getSelectedRoomGroup()?.name)) {
                holder.itemView.isSelected = holder.layoutPosition == 0
            } else {
                holder.itemView.isSelected = PrepareManager.getSelectedRoomGroup()?.name == item.name
            }
        } else {
            holder.itemView.isSelected = selectedGroup?.name == item.name
        }

        val ivVoiceModeIcon = holder.getView<ImageView>(R.id.iv_voice_mode_icon)
        ivVoiceModeIcon?.run {
            if (holder.itemView.isSelected) {
                // This makes the choice sticky. A row chosen only by the position 0 default stays
                // selected on later binds even if the manager's group changes.
                selectedGroup = item
                GlideImageLoader.getInstance().loadImage(item.icon, this)
            } else {
                GlideImageLoader.getInstance().loadImage(item.unselected_icon, this)
            }
        }

        val ivVoiceModeTag = holder.getView<View>(R.id.voice_mode_background)
        ivVoiceModeTag?.run {
            // mutate() keeps the colour change from spreading to other views that share this
            // drawable's state. The cast expects the background to be a GradientDrawable.
            val drawable = background.mutate() as GradientDrawable
            if (holder.itemView.isSelected) {
                if (TextUtils.isEmpty(item.background)) {
                    drawable.setColor(Color.parseColor("#ff3ca3"))
                } else {
                    // A custom background is used only when it contains "#"; otherwise the default
                    // colour is applied.
                    if (item.background.contains("#")) {
                        drawable.setColor(Color.parseColor(item.background))
                    } else {
                        drawable.setColor(Color.parseColor("#ff3ca3"))
                    }
                }
                setBackgroundDrawable(drawable)
            } else {
                drawable.setColor(Color.parseColor("#f6f8f9"))
                setBackgroundDrawable(drawable)
            }
        }

        // Shows the "new" badge according to isNew() and sets the content text.
        holder.setVisible(R.id.iv_voice_mode_new, item.isNew())
                .setText(R.id.tv_voice_mode_content, item.content)
    }
}
