/*
 * Builds and binds the rows of the join-family list, with one view holder for each
 * SealedAnchorFamily kind. Each holder is inflated through its companion create. FamilyViewHolder
 * and AgentViewHolder store the item from their latest bind. Only AgentViewHolder reacts to input:
 * it forwards taps on its action view to the Listener passed in at creation.
 */
package com.bralefen.me.anchor.family

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.basecomponent.R as BaseComponentR
import com.bralefen.main.feed.FeedViewHolder

@StabilityInferred(parameters = 1)
sealed class SealedAnchorFamilyViewHolder(view: View) : FeedViewHolder(view) {

    @StabilityInferred(parameters = 1)
    class TipViewHolder(view: View) : SealedAnchorFamilyViewHolder(view) {
        companion object {
            fun create(parent: ViewGroup): TipViewHolder {
                // Passing false inflates the view with the parent's layout params without
                // attaching it, leaving the parent to add it later.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_family_join_tip, parent, false)
                return TipViewHolder(view)
            }
        }
    }

    @StabilityInferred(parameters = 0)
    class FamilyViewHolder(view: View) : SealedAnchorFamilyViewHolder(view) {

        /**
         * The !! on these lookups makes a layout that lacks any of these ids fail when the holder
         * is built, rather than on bind.
         */
        private val avatarView = view.findViewById<ImageView>(R.id.iv_avatar)!!
        private val nameView = view.findViewById<TextView>(R.id.tv_name)!!
        private val bossView = view.findViewById<TextView>(R.id.tv_boss_name)!!

        private var selectedFamily: SealedAnchorFamily.Family? = null

        @SuppressLint("SetTextI18n")
        fun bind(family: SealedAnchorFamily.Family) {
            selectedFamily = family
            // The logo can be an empty string when the response had none, and default_avatar is
            // handed to the loader together with it.
            GlideImageLoader.getInstance().loadImage(
                family.logo,
                avatarView,
                BaseComponentR.drawable.default_avatar
            )
            nameView.text = family.familyName
            // Shows the boss name after a fixed family-head label. SuppressLint silences the
            // warning about building display text by concatenation.
            bossView.text = "家族长: ${family.bossName}"
        }

        companion object {

            fun create(parent: ViewGroup): FamilyViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_family_join_info, parent, false)
                return FamilyViewHolder(view)
            }
        }
    }

    @StabilityInferred(parameters = 0)
    class AgentViewHolder(view: View, listener: Listener) : SealedAnchorFamilyViewHolder(view) {

        /**
         * This stays null until the first bind, so a tap on the action view before any bind does
         * nothing.
         */
        private var selectedAgent: SealedAnchorFamily.Agent? = null
        private val avatarView = view.findViewById<ImageView>(R.id.iv_avatar)!!
        private val nameView = view.findViewById<TextView>(R.id.tv_name)!!
        private val levelView = view.findViewById<TextView>(R.id.tv_level)!!
        private val actionView = view.findViewById<TextView>(R.id.tv_action)!!

        /**
         * The click listener is set only once per holder. Because it reads selectedAgent at click
         * time, a reused holder reports whichever agent it currently shows.
         */
        init {
            actionView.setOnClickListener {
                selectedAgent?.let {
                    listener.onAgentClick(it)
                }
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(agent: SealedAnchorFamily.Agent) {
            selectedAgent = agent
            GlideImageLoader.getInstance().loadImage(
                agent.avatar,
                avatarView,
                BaseComponentR.drawable.default_avatar
            )
            nameView.text = agent.name
            // Puts the number after a fixed label, so level 3 displays as "等级：3".
            levelView.text = "等级：${agent.level}"
        }

        /**
         * Implemented by the code that creates these holders. It receives the Agent that was bound
         * when the action view was tapped.
         */
        interface Listener {
            fun onAgentClick(agent: SealedAnchorFamily.Agent)
        }

        companion object {

            fun create(parent: ViewGroup, listener: Listener): AgentViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_family_join_agent, parent, false)
                return AgentViewHolder(view, listener)
            }
        }
    }
}
