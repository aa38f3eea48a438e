/*
 * Binds one joined fans-group entry into a list row and handles its two tap targets. bind stores
 * the item and fills the avatar, stage icon, level label, name and expiry line. The row click and
 * the more button read that stored item when tapped, so both do nothing before the first bind. The
 * more button opens an inner dialog that shows only the edit and delete entries whose type codes
 * the item lists. Those entries report back through the Listener passed to the constructor.
 */
package com.bralefen.fansgroup.mine

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.engine.imageloader.FrescoImageLoader
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.mygroup.PersonalFansGroupActivity
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.TimeUtils
import com.bralefen.views.RoundedImageView

class GroupItemHolder(view: View, val listener: Listener) : FansGroupOfMineListItemViewHolder(view) {

    companion object {

        fun getLayoutId(): Int {
            return R.layout.item_fans_group_of_mine
        }
    }

    /**
     * Set only by bind and null until then; both click handlers and the dialog buttons check it
     * for null.
     */
    var item: GroupItem? = null
        private set

    private val avatarView = itemView.findViewById<View>(R.id.image_logo) as RoundedImageView
    private val stageIconView = itemView.findViewById<View>(R.id.image_level_icon) as ImageView
    private val nameView = itemView.findViewById<View>(R.id.fans_group_name_text) as TextView
    private val expireTimeView: TextView = itemView.findViewById(R.id.fans_group_expire_time_text)
    private val levelLabel = itemView.findViewById<View>(R.id.fans_group_level_label) as FansGroupLevelLabelV2
    private val moreView: View = itemView.findViewById(R.id.image_more)

    private val context = view.context

    init {
        itemView.setOnClickListener { currentView ->
            item?.getAnchorId()?.let {
                PersonalFansGroupActivity.start(it, currentView.context)
            }
        }
        moreView.setOnClickListener {
            // The hasActions guard keeps the dialog from opening with no entries, which matches
            // bind hiding this button in that case.
            item?.takeIf { it.hasActions() }?.let {
                GroupItemOperationDialog(context, it.getActionTypes()).show()
            }
        }
    }

    private fun bindExpireTime(item: GroupItem) {
        val dateTime = TimeUtils.format(item.getExpireTime().time, "yyyy-MM-dd")
        // Codes 1 and 2 put the date, formatted as yyyy-MM-dd, before their text, and 2 and 3
        // share one color. Code 3 shows only the expired text, and any other code empties the
        // line.
        val value: Pair<String, Int> = when (item.getExpireStatus()) {
            1 -> Pair(dateTime + " " + StringUtilsLite.getString(R.string.fans_group_expire), Color.parseColor("#919191"))
            2 -> Pair(dateTime + " " + StringUtilsLite.getString(R.string.fans_group_will_expire), Color.parseColor("#FF0000"))
            3 -> Pair(StringUtilsLite.getString(R.string.fans_group_has_expire), Color.parseColor("#FF0000"))
            else -> Pair("", Color.WHITE)
        }
        expireTimeView.text = value.first
        expireTimeView.setTextColor(value.second)
    }

    fun bind(item: GroupItem) {
        this.item = item

        FrescoImageLoader.getInstance().displayImage(avatarView, item.getClubLogo())
        stageIconView.setImageResource(item.getStageConfig().stageIcon)

        val hasVip = item.hasVipInfo()
        // The VIP name takes priority; without VIP info the group name is used as the label.
        val label = item.getVipInfo()?.vipName ?: item.getGroupName()
        levelLabel.setLevelInfo(item.getMemberLevel(), label, hasVip)

        // An empty leader name becomes null. In that case the group name fills the name slot and
        // the expiry line is cleared rather than bound.
        val name = item.getLeaderName().ifEmpty { null }
        if (name != null) {
            nameView.text = name
            bindExpireTime(item)
        } else {
            nameView.text = item.getGroupName()
            expireTimeView.text = ""
        }
        // The button is visible only when the item has actions, so the dialog is reachable only
        // then.
        moreView.visibility = if (!item.hasActions()) View.GONE else View.VISIBLE
    }

    inner class GroupItemOperationDialog(context: Context, private val operations: List<Int>) : Dialog(context, R.style.OperationDialog) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Attributes are read after super.onCreate and written back below. In landscape the
            // dialog is a fixed-width panel in the bottom end corner. In portrait it spans the
            // full width along the bottom.
            val attrs = window!!.attributes
            if (DisplayUtils.isLandscape()) {
                attrs.width = context.resources.getDimensionPixelSize(R.dimen.operation_dialog_width)
                attrs.height = WindowManager.LayoutParams.WRAP_CONTENT
                attrs.gravity = Gravity.BOTTOM or Gravity.END
            } else {
                attrs.width = WindowManager.LayoutParams.MATCH_PARENT
                attrs.height = WindowManager.LayoutParams.WRAP_CONTENT
                attrs.gravity = Gravity.BOTTOM
            }
            window!!.attributes = attrs

            setContentView(R.layout.dialog_group_item_operation)
            // operation type 1: edit
            val edit = findViewById<View>(R.id.text_edit).also {
                it.visibility = if (operations.contains(1)) View.VISIBLE else View.GONE
            }
            edit.setOnClickListener {
                // item is read at tap time, so the listener gets whatever the holder is bound to
                // then. dismiss runs even when item is null.
                item?.let {
                    listener.onItemEdit(it)
                }
                dismiss()
            }

            // operation type 2: delete
            val delete = findViewById<View>(R.id.text_delete).also {
                it.visibility = if (operations.contains(2)) View.VISIBLE else View.GONE
            }
            delete.setOnClickListener {
                item?.let {
                    listener.onItemDelete(it)
                }
                dismiss()
            }

            findViewById<View>(R.id.text_cancel).setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Carries out the edit and delete choices made in the operation dialog.
     */
    interface Listener {

        fun onItemEdit(item: GroupItem)

        fun onItemDelete(item: GroupItem)
    }
}
