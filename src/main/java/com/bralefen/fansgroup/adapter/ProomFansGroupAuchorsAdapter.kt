/*
 * Feeds a RecyclerView with anchor beans, each row showing an avatar, a selection highlight and a
 * joined, host or seat status label. Data enters through updateItems, is kept in items, and
 * reaches each row through onBindViewHolder and the holder's bind. Every holder reads the
 * adapter-level selectedAuchor while binding, so selectAuchor rebinds all rows to move the
 * highlight. Row clicks go to the Listener passed in at construction.
 */
package com.bralefen.fansgroup.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.fansgroup.bean.ProomFansGroupAuchorBean
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.setMargins

/**
 * 粉丝团大厅的主播信息列表
 */
class ProomFansGroupAuchorsAdapter(private val listener: Listener) :
    RecyclerView.Adapter<ProomFansGroupAuchorsAdapter.ProomFansGroupAuchorItemViewHolder>() {

    private val tag = ProomFansGroupAuchorsAdapter::class.java.simpleName

    /**
     * Replaced as a whole by updateItems; it starts empty, so getItemCount is 0 until the first
     * non-empty list arrives.
     */
    private var items: List<ProomFansGroupAuchorBean> = emptyList()
    /**
     * Converted once to pixels and used as the horizontal margin on each side of a row.
     */
    private val itemSpacing = DisplayUtils.dp2px(8f)
    var selectedAuchor: ProomFansGroupAuchorBean? = null

    override fun onBindViewHolder(holder: ProomFansGroupAuchorItemViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ProomFansGroupAuchorItemViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.md_proom_fans_group_auchor_item_layout, parent, false)
        return ProomFansGroupAuchorItemViewHolder(v, listener)
    }

    fun updateItems(newItems: List<ProomFansGroupAuchorBean>) {
        // An empty list is ignored, so the rows already shown stay and this method cannot clear
        // the list.
        if (newItems.isEmpty()) {
            return
        }
        items = newItems
        notifyDataSetChanged()
    }

    /**
     * Passing null clears the selection; the full refresh redraws both the old and the new
     * selected row.
     */
    fun selectAuchor(bean: ProomFansGroupAuchorBean?) {
        selectedAuchor = bean
        notifyDataSetChanged()
    }

    inner class ProomFansGroupAuchorItemViewHolder(v: View, private val listener: Listener) :
        RecyclerView.ViewHolder(v),
        View.OnClickListener {

        private val itemRoot: View = v
        private val selectedView: View = v.findViewById(R.id.auchor_selected_bg)
        private val avatarView: ImageView = v.findViewById(R.id.auchor_avatar)
        private val statusView: TextView = v.findViewById(R.id.auchor_status)

        private var auchor: ProomFansGroupAuchorBean? = null

        init {
            v.setOnClickListener(this)
        }

        fun bind(auchor: ProomFansGroupAuchorBean?, position: Int) {
            // Stored before the early returns, so a click still reports this bean even when
            // binding stops early.
            this.auchor = auchor

            if (auchor == null) {
                return
            }

            // Without a user the rest is skipped, and the recycled views keep what they showed
            // last.
            val proomUser = auchor.user ?: return
            val userBean = proomUser.user
            val isSelected = this@ProomFansGroupAuchorsAdapter.selectedAuchor == auchor
            selectedView.isSelected = isSelected
            // The status label is marked selected only for the selected anchor that has not
            // joined.
            statusView.isSelected = (isSelected && !auchor.isJoined)

            GlideImageLoader.Companion.getInstance().loadImage(
                userBean.avatar,
                avatarView,
                R.drawable.avatar_placeholder,
                R.drawable.avatar_placeholder
            )
            if (auchor.isJoined) {
                statusView.setBackgroundResource(R.drawable.bg_fans_group_joined)
                statusView.text = StringUtils.getString(R.string.fans_group_joined)
            } else {
                statusView.setBackgroundResource(R.drawable.bg_fans_group_unjoined)
                statusView.text =
                    if (proomUser.isHostRole()) StringUtils.getString(R.string.fans_group_host) else proomUser.seat
            }

            // With 3 items, position 0 gets left 0 and right 8dp, position 1 gets 8dp on both
            // sides, and position 2 gets left 8dp and right 0. With a single item only the first
            // branch matches, so its right margin stays 8dp.
            var left = itemSpacing
            var right = itemSpacing
            when (position) {
                0 -> {
                    // 第一个item
                    left = 0
                }

                items.size - 1 -> {
                    // 最后一个item
                    right = 0
                }
            }

            itemRoot.setMargins(left, 0, right, 0)
        }

        override fun onClick(v: View?) {
            // Sends the bean from the last bind, which may be null.
            listener.onAuchorClick(auchor)
        }
    }

    interface Listener {

        fun onAuchorClick(auchor: ProomFansGroupAuchorBean?)
    }
}
