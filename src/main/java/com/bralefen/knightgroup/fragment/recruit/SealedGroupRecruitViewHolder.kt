/*
 * Binds a GroupRecruitItem to the inflated item_group_recruit row. It loads the avatar or a
 * default image, fills the level area through KnightGroupLevelHolder, formats the requirement and
 * member-count text, and styles the action button by applyState. A tap on the row opens
 * KnightGroupOtherActivity for the club id, while a tap on the button passes the item and its
 * adapter position to listener.
 */
package com.bralefen.knightgroup.fragment.recruit

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import com.engine.glide.GlideImageLoader
import com.bralefen.knightgroup.R
import com.bralefen.knightgroup.activities.KnightGroupOtherActivity
import com.bralefen.knightgroup.fragment.recruit.SealedGroupRecruit.GroupRecruitItem
import com.bralefen.knightgroup.viewholder.KnightGroupLevelHolder
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.utils.StringUtilsLite

sealed class SealedGroupRecruitViewHolder(view: View) : FeedViewHolder(view) {
    class GroupRecruitViewHolder(private val view: View) :
        SealedGroupRecruitViewHolder(view) {

        companion object {
            private val TAG = GroupRecruitViewHolder::class.java.simpleName
            /**
             * Inflates with attachToRoot false so the parent list can attach the view itself.
             */
            fun create(parent: ViewGroup): GroupRecruitViewHolder {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_group_recruit, parent, false)
                return GroupRecruitViewHolder(
                    view
                )
            }
        }

        val context: Context
            get() = itemView.context

        private val rootLayout =
            view.findViewById<ConstraintLayout>(R.id.root_layout)

        private val avatarView =
            view.findViewById<ImageView>(R.id.avatar_view)

        private val levelHolder =
            KnightGroupLevelHolder(view)

        private val requirementView =
            view.findViewById<TextView>(R.id.requirement_view)

        private val declarationView =
            view.findViewById<TextView>(R.id.declaration_view)

        private val memberCountView =
            view.findViewById<TextView>(R.id.member_count_view)

        private val actionButton =
            view.findViewById<TextView>(R.id.action_button)

        private val imageLoader = GlideImageLoader.getInstance()

        /**
         * When null, button taps do nothing; row taps still open the detail page.
         */
        var listener: Listener? = null


        interface Listener {
            fun onItemClick(
                group: GroupRecruitItem, position: Int
            )
        }

        /**
         * Each bind replaces both click listeners, so a recycled holder acts on the newly bound
         * item rather than the previous one.
         */
        fun bind(item: GroupRecruitItem) {

            //bind avatar
            if (!TextUtils.isEmpty(item.icon)) {
                // The default drawable is also passed as the fallback here, while an empty icon
                // sets it directly without a load.
                imageLoader.loadImage(
                    item.icon,
                    avatarView,
                    R.drawable.ic_group_avatar_default
                )
            } else avatarView.setImageResource(R.drawable.ic_group_avatar_default)

            //bind level
            levelHolder.bind(
                item.level.clubName,
                item.level.levelIconColor,
                item.level.levelIcon
            )

            // applyRequirement may be an empty string after mapping, and the format is still
            // applied to it.
            requirementView.text = StringUtilsLite.getString(R.string.recruit_requirement_format, item.applyRequirement)
            declarationView.text = item.declaration
            // For example, 12 members of 50 fills the format with 12 and 50 in that order.
            memberCountView.text = StringUtilsLite.getString(
                R.string.recruit_member_count_format,
                item.memberCount.clubMembers,
                item.memberCount.clubMembersTotal
            )

            bindButton(item)

            // Opens the detail page by clubId directly, without going through listener.
            rootLayout.setOnClickListener {
                //直接跳转到详情页
                KnightGroupOtherActivity.launch(context, item.clubId)
            }
        }

        /**
         * State 1 shows the joined label and background, and 0 or any other value shows apply.
         * Every branch wires the same listener call, so the listener decides what a tap means in
         * each state.
         */
        private fun bindButton(item: GroupRecruitItem) {
            when (item.applyState) {

                0 -> {
                    actionButton.text = StringUtilsLite.getString(R.string.recruit_apply)
                    actionButton.background =
                        AppCompatResources.getDrawable(actionButton.context, R.drawable.bg_recruit_apply)
                    actionButton.setOnClickListener {
                        // adapterPosition is read when the tap happens, so it reflects the row's
                        // position at that moment.
                        listener?.onItemClick(item, adapterPosition)
                    }

                }

                1 -> {
                    actionButton.text = StringUtilsLite.getString(R.string.recruit_joined)
                    actionButton.background =
                        AppCompatResources.getDrawable(actionButton.context, R.drawable.bg_recruit_joined)
                    actionButton.setOnClickListener {
                        listener?.onItemClick(item, adapterPosition)
                    }
                }

                else -> {
                    // Unknown states look and behave the same as state 0.
                    actionButton.text = StringUtilsLite.getString(R.string.recruit_apply)
                    actionButton.background = AppCompatResources.getDrawable(
                        actionButton.context,
                        R.drawable.bg_recruit_apply
                    )

                    actionButton.setOnClickListener {
                        listener?.onItemClick(item, adapterPosition)
                    }

                }
            }
        }
    }
}
