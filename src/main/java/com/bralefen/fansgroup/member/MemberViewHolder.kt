package com.bralefen.fansgroup.member

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.fansgroup.R

/**
 * One member row: avatar, name, level and group score, the VIP title and the expiry notice. A tap
 * on the row opens the member's page.
 */
internal class MemberViewHolder(itemView: View,
                                private val listener: Listener,
                                private val memberFlag: Boolean) : AbstractMemberViewHolder(itemView) {

    interface Listener {
        fun onMemberClick(context: Context, member: Member)
    }

    private val avatar: SimpleDraweeView = itemView.findViewById(R.id.fansgroup_member_avatar)
    private val name: TextView = itemView.findViewById(R.id.fansgroup_member_name)
    private val level: TextView = itemView.findViewById(R.id.fansgroup_member_level)
    private val score: TextView = itemView.findViewById(R.id.fansgroup_member_score)
    private val vip: TextView = itemView.findViewById(R.id.fansgroup_member_vip)
    private val expire: TextView = itemView.findViewById(R.id.fansgroup_member_expire)
    private val expireDefaultColors = expire.textColors

    fun bind(member: Member) {
        avatar.setImageURI(member.avatar)
        name.text = member.name
        level.text = itemView.context.getString(R.string.fansgroup_member_level, member.clubLevel)
        score.text = itemView.context.getString(R.string.fansgroup_member_score, member.score)
        vip.visibility = if (member.hasVipInfo()) View.VISIBLE else View.GONE
        vip.text = member.vipInfo?.vipName
        if (member.expireText.isNullOrEmpty()) {
            expire.visibility = View.GONE
        } else {
            expire.visibility = View.VISIBLE
            expire.text = member.expireText
            // A colour the row can't read leaves the notice in its default colour.
            runCatching { Color.parseColor(member.expireTimeColor) }
                .onSuccess { expire.setTextColor(it) }
                .onFailure { expire.setTextColor(expireDefaultColors) }
        }
        itemView.setOnClickListener { listener.onMemberClick(it.context, member) }
    }

    companion object {
        fun getLayoutId() = R.layout.fansgroup_member_item
    }
}
